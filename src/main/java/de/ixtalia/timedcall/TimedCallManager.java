/*
 * Collects the app's scheduling and helper logic in one eagerly built singleton. A job's weekly
 * time becomes a cron4j expression through getCronExpression; getNextJobScheduleDate predicts its
 * next run, and sendAlarm arms two wakeup alarms for it, one for JobBroadcastReceiver and one a
 * second later for ScheduleNextJobBroadcastReceiver, both keyed by the job's URI so cancelAlarm
 * and restart find them again. Alongside sit date and time formatting, job loading from cursors,
 * notifications, intents, and one OpenIabHelper kept for the current activity until
 * disposeBillingHelper drops it.
 */
package de.ixtalia.timedcall;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import de.ixtalia.timedcall.activities.AdRemoveable;
import de.ixtalia.timedcall.broadcastreceiver.JobBroadcastReceiver;
import de.ixtalia.timedcall.broadcastreceiver.ScheduleNextJobBroadcastReceiver;
import de.ixtalia.timedcall.iab.IabSetupFinishedListener;
import de.ixtalia.timedcall.iab.OnQueryInventoryFinishedListener;
import de.ixtalia.timedcall.iab.items.PurchaseableItem;
import de.ixtalia.timedcall.job.AbstractJob;
import de.ixtalia.timedcall.job.CallJob;
import de.ixtalia.timedcall.job.FakeCallJob;
import de.ixtalia.timedcall.job.JobType;
import de.ixtalia.timedcall.job.SmsJob;

import it.sauronsoftware.cron4j.Predictor;
import it.sauronsoftware.cron4j.SchedulingPattern;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.onepf.oms.OpenIabHelper;

/**
 * Central helper of the app: scheduling of the jobs (cron4j patterns and alarms), notifications,
 * formats, intents and the billing helper.
 */
public final class TimedCallManager {

    /**
     * A time "HH:mm": group 1 the hour (0-23, one or two digits), group 2 the minute.
     */
    public static final Pattern PATTERN_HH_MM = Pattern.compile("^([01]?[0-9]|2[0-3]):([0-5][0-9])$");

    /**
     * The cron expression written by getCronExpression: group 1 minute, group 2 hour, groups 3 to 9
     * one weekday each.
     */
    public static final Pattern PATTERN_CRONEXPRESSION = Pattern.compile(
            "^(\\d{1,2}) (\\d{1,2}) \\* \\* (\\d)(?:,(\\d))?(?:,(\\d))?(?:,(\\d))?(?:,(\\d))?(?:,(\\d))?(?:,(\\d))?$");

    /**
     * Extra keys of the job broadcasts: the job's id, and the flag runOnce adds.
     */
    private static final String EXTRA_ID = "extra.model.calljob.id";
    private static final String EXTRA_RUNONCE = "extra.runonce";
    /**
     * Preference key read by isNotificationEnabled, which treats a missing value as enabled.
     */
    private static final String PREF_NOTIFICATION_ENABLED = "notificationEnabled";

    /**
     * Delay of the re-arming alarm after the job's own alarm.
     */
    private static final long SCHEDULE_NEXT_DELAY = 1000L;

    /**
     * Built when the class loads; the private constructor keeps it the only instance, so the
     * helper field below is shared by every caller.
     */
    private static final TimedCallManager INSTANCE = new TimedCallManager();

    /**
     * The one billing helper, null until getHelper makes it and again after disposeBillingHelper.
     */
    private OpenIabHelper helper;

    /**
     * The activity the helper was made for.
     */
    private WeakReference<Activity> helperActivity;

    private TimedCallManager() {
    }

    public static TimedCallManager getInstance() {
        return INSTANCE;
    }

    /**
     * Texts longer than max are cut to max characters including the three dots: "Hello World" with
     * max 8 gives "Hello...". Null and short texts come back unchanged.
     */
    public static String abbreviate(String text, int max) {
        String ret = text;
        if (text != null && text.length() > max) {
            ret = text.substring(0, max - 3) + "...";
        }
        return ret;
    }

    public static String formatLocaleDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() resets every field, so the time is midnight and only the given date is set;
        // month counts from 0 as in Calendar.
        calendar.clear();
        calendar.set(year, month, day);
        return formatLocaleDate(calendar.getTime());
    }

    public static String formatLocaleDate(Date date) {
        // Short style of the default locale, the same form parseLocaleDate reads back; null gives
        // an empty string.
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }

    public static Date parseLocaleDate(String date) {
        Date ret = null;
        if (!TextUtils.isEmpty(date)) {
            try {
                ret = DateFormat.getDateInstance(DateFormat.SHORT).parse(date);
            } catch (ParseException e) {
                // Date stays null.
            }
        }
        return ret;
    }

    public void cancelAlarm(Context context, AbstractJob job) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // PendingIntents match by component and data, not by extras, so intents built anew here
        // cancel the alarms sendAlarm armed for the same job.
        am.cancel(getPendingIntent(context, job, JobBroadcastReceiver.class));
        am.cancel(getPendingIntent(context, job, ScheduleNextJobBroadcastReceiver.class));
    }

    public void close(Cursor cursor) {
        // Null or already closed cursors are left alone, so finally blocks may call this
        // unconditionally.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public String convertLocal(Date date) {
        // Date and time, both in the short style of the default locale.
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
    }

    public AbstractJob cursorToCallJob(Cursor cursor) {
        AbstractJob job;
        // Needs a cursor placed on a row with a jobtype column; any type but SMS and FAKE_CALL
        // becomes a CallJob.
        switch (JobType.get(cursor.getInt(cursor.getColumnIndex("jobtype")))) {
            case SMS:
                job = new SmsJob();
                break;
            case FAKE_CALL:
                job = new FakeCallJob();
                break;
            default:
                job = new CallJob();
                break;
        }
        // The chosen job fills its remaining fields from the same row.
        job.fillData(cursor);
        return job;
    }

    /**
     * Releases the billing helper; the next getHelper makes a new one.
     */
    public void disposeBillingHelper() {
        if (helper != null) {
            helper.dispose();
        }
        // Clearing helperActivity too lets getHelper build anew without reading the old reference.
        helper = null;
        helperActivity = null;
    }

    public String format(int hour, int minute) {
        // Locale.US keeps the digits ASCII; 7 and 5 give "07:05", which PATTERN_HH_MM accepts.
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /**
     * Builds "minute hour * * d1,d2,...". An invalid time or missing weekdays give an expression
     * that SchedulingPattern.validate refuses.
     */
    public String getCronExpression(Context context, String time, List<Integer> weekdays) {
        StringBuilder sb = new StringBuilder();
        Matcher matcher = PATTERN_HH_MM.matcher(time);
        if (matcher.matches()) {
            // Minute first, as cron wants; parseInt drops leading zeros. Example: "7:05" and [1,
            // 3, 5] give "5 7 * * 1,3,5", the shape PATTERN_CRONEXPRESSION reads back.
            sb.append(Integer.parseInt(matcher.group(2))).append(' ').append(Integer.parseInt(matcher.group(1)));
        }
        sb.append(" * * ");
        if (weekdays != null) {
            sb.append(TextUtils.join(",", weekdays));
        }
        return sb.toString();
    }

    public Intent getActivity(Context context, Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        // Callers may pass the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /**
     * Keeps one helper for one activity. A helper for another activity is disposed and a new one
     * is made and set up.
     */
    public OpenIabHelper getHelper(AdRemoveable adRemoveable) {
        Activity activity = adRemoveable.getFragmentActivity();
        // helper == null is tested first, so the reference is only read once set. A cleared
        // reference returns null, which differs from any activity and forces a fresh helper.
        if (helper == null || helperActivity.get() != activity) {
            disposeBillingHelper();
            helper = new OpenIabHelper(activity);
            helperActivity = new WeakReference<Activity>(activity);
            // Setup runs asynchronously and IabSetupFinishedListener gets its result, so the
            // returned helper may not have finished setup yet.
            helper.startSetup(new IabSetupFinishedListener(adRemoveable));
        }
        return helper;
    }

    /**
     * Only the types whose forms make their own kind of job; FAKE_CALL shares the call form.
     */
    public JobType[] getJobTypes(Context context) {
        return new JobType[] { JobType.PHONE_CALL, JobType.SMS };
    }

    /**
     * The next run of an active job with a valid pattern, from now or from its start date when
     * that lies in the future.
     */
    public Date getNextJobScheduleDate(AbstractJob job) {
        Date ret = null;
        String cronExpression = job.getCronExpression();
        // Inactive jobs and patterns cron4j rejects get null, so sendAlarm arms nothing for them.
        if (job.isActive() && SchedulingPattern.validate(cronExpression)) {
            long from = System.currentTimeMillis();
            Date startAt = job.getStartAt();
            if (startAt != null && startAt.getTime() > from) {
                // The predictor starts at the minute after this, so a run at the start itself
                // counts.
                from = startAt.getTime() - 1;
            }
            // Example: a job starting tomorrow at 09:00 with minute 0, hour 9 gets from =
            // 08:59:59.999, so the prediction is the start moment itself rather than a later run.
            ret = new Predictor(cronExpression, from).nextMatchingDate();
        }
        return ret;
    }

    public Intent getSendEmail2DevIntent(Context context) {
        String version = "";
        try {
            // The version name goes into the subject; when the package lookup fails the subject
            // ends in a bare space.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Subject without version.
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // This MIME type is matched mainly by mail apps.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { context.getString(R.string.developer_mail) });
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + version);
        return intent;
    }

    public TimedCallApplication getTimedCallApplication(Activity activity) {
        TimedCallApplication ret = null;
        // Null for a null activity or when the application is of another class.
        if (activity != null && activity.getApplication() instanceof TimedCallApplication) {
            ret = (TimedCallApplication) activity.getApplication();
        }
        return ret;
    }

    public boolean isDialable(String phoneNumber) {
        // Every character must pass PhoneNumberUtils.isDialable; an empty string passes.
        for (int i = 0; i < phoneNumber.length(); i++) {
            if (!PhoneNumberUtils.isDialable(phoneNumber.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Resolves the action on the contacts, as the contact chooser starts it, typed by their provider
     * as the platform types it: a contacts app's filter names that type, which a bare action never
     * matches.
     */
    public boolean isIntentAvailable(Context context, String action) {
        Intent intent = new Intent(action, ContactsContract.Contacts.CONTENT_URI);
        intent.setDataAndType(intent.getData(), intent.resolveType(context));
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public boolean isNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_NOTIFICATION_ENABLED, true);
    }

    public boolean isValidTime(Context context, String time) {
        // Same check as the regex: "7:05" and "23:59" pass, "24:00" and "7:5" fail; the context is
        // not read.
        return PATTERN_HH_MM.matcher(time).matches();
    }

    public void queryIabInventoryAsync(AdRemoveable adRemoveable, OpenIabHelper helper) {
        List<String> skus = new ArrayList<String>();
        // Asks, with details, for every SKU of PurchaseableItem; the result goes to
        // OnQueryInventoryFinishedListener for the given screen.
        for (PurchaseableItem item : PurchaseableItem.values()) {
            skus.add(item.getSku());
        }
        helper.queryInventoryAsync(true, skus, new OnQueryInventoryFinishedListener(adRemoveable));
    }

    public void restart(Context context, AbstractJob job) {
        // Cancel first: when the job became inactive or has no next date, sendAlarm arms nothing
        // and the old alarms would still fire.
        cancelAlarm(context, job);
        sendAlarm(context, job);
    }

    /**
     * Runs the job at once, even when it is inactive.
     */
    public void runOnce(Context context, AbstractJob job) {
        Intent intent = getJobIntent(context, job, JobBroadcastReceiver.class);
        // The broadcast carries the flag and goes straight to JobBroadcastReceiver, bypassing
        // AlarmManager.
        intent.putExtra(EXTRA_RUNONCE, true);
        context.sendBroadcast(intent);
    }

    /**
     * Arms the job's alarm at its next date and, just after it, the alarm that arms the following
     * one.
     */
    public void sendAlarm(Context context, AbstractJob job) {
        // A null job or no next date leaves any earlier alarms untouched.
        Date next = job == null ? null : getNextJobScheduleDate(job);
        if (next != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            setAlarm(am, next.getTime(), getPendingIntent(context, job, JobBroadcastReceiver.class));
            // Example: a run at 08:00:00.000 arms the re-arming alarm for 08:00:01.000, after the
            // job's own alarm.
            setAlarm(am, next.getTime() + SCHEDULE_NEXT_DELAY,
                    getPendingIntent(context, job, ScheduleNextJobBroadcastReceiver.class));
        }
    }

    public void showNotification(Context context, AbstractJob job) {
        int defaults = 0;
        // Sound and light each add a flag to the defaults; with neither, defaults stay 0.
        if (job.isNotificationAudio()) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (job.isNotificationLed()) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(job.getJobType().getDrawableResourceId())
                .setContentTitle(job.getName())
                .setContentText(job.getNotificationContent())
                .setDefaults(defaults)
                .getNotification();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The job's URI as tag with id 0 keeps one notification per job; a new one replaces that
        // job's last.
        nm.notify(job.getUri().toString(), 0, notification);
    }

    private Intent getJobIntent(Context context, AbstractJob job, Class<?> receiver) {
        Intent intent = new Intent(context, receiver);
        // The data keeps the alarms of different jobs apart.
        intent.setData(job.getUri());
        intent.putExtra(EXTRA_ID, job.getId());
        return intent;
    }

    private PendingIntent getPendingIntent(Context context, AbstractJob job, Class<?> receiver) {
        // Request code 0 for all; FLAG_UPDATE_CURRENT reuses a matching PendingIntent and swaps in
        // the new extras.
        return PendingIntent.getBroadcast(context, 0, getJobIntent(context, job, receiver),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Exact where the platform has it, so the re-arming alarm never comes before the job's own.
     */
    private void setAlarm(AlarmManager am, long triggerAt, PendingIntent pi) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // setExact exists from KitKat on, where plain set may be batched; before KitKat set
            // was exact already.
            am.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, triggerAt, pi);
        }
    }
}
