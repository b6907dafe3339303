/*
 * Exercises TimedCallManager, the singleton that turns stored rows into jobs, builds and parses
 * cron expressions, works out next run dates and arms alarms through AlarmManager. Tests store
 * jobs through CallJobsContentProvider and read them back with cursorToCallJob. Results are
 * checked on Robolectric's shadow alarm, notification and SMS managers. fire delivers the matching
 * alarms to a receiver and then drains the main looper, so the receiver's work is finished before
 * any assertion.
 */
package de.ixtalia.timedcall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.widget.TextView;

import de.ixtalia.timedcall.broadcastreceiver.JobBroadcastReceiver;
import de.ixtalia.timedcall.db.CallJobsContentProvider;
import de.ixtalia.timedcall.db.MySQLiteOpenHelper;
import de.ixtalia.timedcall.job.*;
import de.ixtalia.timedcall.ui.adapter.CallJobsListAdapter;

import it.sauronsoftware.cron4j.SchedulingPattern;

import java.util.*;
import java.util.regex.Matcher;

import org.acra.ACRA;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TimedCallManagerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final TimedCallManager m = TimedCallManager.getInstance();
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // With no senders registered, reports from receiver failures in these tests go nowhere.
        ACRA.getErrorReporter().removeAllReportSenders();
        alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
    }

    private <T extends AbstractJob> T store(T job) {
        // The new row's id is the last segment of the returned uri; copying it into the job makes
        // getId and getUri point at the stored row.
        job.setId(ctx.getContentResolver().insert(CallJobsContentProvider.CONTENT_URI, job.getContentValues()).getLastPathSegment());
        return job;
    }

    private AbstractJob load(String id) {
        Cursor c = ctx.getContentResolver().query(CallJobsContentProvider.CONTENT_URI, MySQLiteOpenHelper.ALL_COLUMNS, "_id=?", new String[] { id }, null);
        // The moveToFirst result is not checked, so an id with no row leaves the cursor on no row
        // before it is converted.
        c.moveToFirst();
        AbstractJob job = m.cursorToCallJob(c);
        c.close();
        return job;
    }

    private Intent intent(ScheduledAlarm a) {
        // The saved intent is the one wrapped in the alarm's PendingIntent, which carries the
        // receiver component, data uri and extras.
        return shadowOf(a.operation).getSavedIntent();
    }

    private void fire(Class<?> receiver) {
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Alarms are matched on the fully qualified receiver class name, so every alarm for
            // that receiver fires, not just the first.
            if (intent(a).getComponent().getClassName().equals(receiver.getName())) {
                alarms.fireAlarm(a);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification(AbstractJob job) {
        // Notifications are looked up by the job's uri as tag and id 0; a job with none posted
        // gives null.
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(job.getUri().toString(), 0);
    }

    @Test
    public void alarmRunsJobAndArmsNextOccurrence() {
        CallJob call = store(new CallJob("c", "123", "5 7 * * 1", true));
        SmsJob sms = new SmsJob("s", "456", "5 7 * * 1", true, "hi");
        sms.setRunOnce(true);
        sms.setNotificationAudio(true);
        // Both jobs share one cron, so one round of firing JobBroadcastReceiver runs the call,
        // which starts a tel: activity, and the SMS, which goes out through SmsManager.
        m.sendAlarm(ctx, call);
        m.sendAlarm(ctx, store(sms));

        fire(JobBroadcastReceiver.class);
        assertEquals("tel:123", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertEquals("hi", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        // Only the SMS job has notification audio set, so only its notification carries the
        // default sound and the call's defaults stay 0.
        assertEquals(Notification.DEFAULT_SOUND, notification(sms).defaults);
        assertEquals(0, notification(call).defaults);
        // A run-once job is stored as inactive after its run, read back here from the provider.
        assertFalse(load(sms.getId()).isActive());
        // Only the re-arming alarm of the call job is left; it arms the call job again.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Firing the re-arming receiver raises the count from one to two, and the earliest trigger
        // is the call job's next schedule date.
        fire(de.ixtalia.timedcall.broadcastreceiver.ScheduleNextJobBroadcastReceiver.class);
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(m.getNextJobScheduleDate(call).getTime(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void listShowsNextRunOrNotActive() {
        CallJob on = new CallJob("a", "1", "5 7 * * 1", true);
        CallJob off = new CallJob("b", "2", "5 7 * * 1", false);
        CallJobsListAdapter adapter = new CallJobsListAdapter(ctx);
        adapter.setData(Arrays.<AbstractJob>asList(on, off));
        // getView is called with no convertView, so each row is inflated fresh. An active job
        // shows its next date localised, an inactive one the notActive text.
        assertEquals(m.convertLocal(m.getNextJobScheduleDate(on)), ((TextView) adapter.getView(0, null, null).findViewById(R.id.executionDate)).getText().toString());
        assertEquals(ctx.getString(R.string.nextExecution_notActive), ((TextView) adapter.getView(1, null, null).findViewById(R.id.executionDate)).getText().toString());
    }

    @Test
    public void cronExpressionIsReadBack() {
        // Weekdays 0, 3 and 6 at 7:05 must give an expression cron4j accepts. In
        // PATTERN_CRONEXPRESSION group 1 is the minute and group 2 the hour, as format(7, 5) gives
        // "07:05". Groups 3 to 6 hold days, with unused ones null.
        String cron = m.getCronExpression(ctx, "7:05", Arrays.asList(0, 3, 6));
        assertTrue(SchedulingPattern.validate(cron));
        Matcher x = TimedCallManager.PATTERN_CRONEXPRESSION.matcher(cron);
        assertTrue(x.find());
        assertEquals("07:05", m.format(Integer.parseInt(x.group(2)), Integer.parseInt(x.group(1))));
        assertEquals(Arrays.asList("0", "3", "6", null), Arrays.asList(x.group(3), x.group(4), x.group(5), x.group(6)));
        // With all seven days the last day, 6, lands in group 9.
        x = TimedCallManager.PATTERN_CRONEXPRESSION.matcher(m.getCronExpression(ctx, "23:59", Arrays.asList(0, 1, 2, 3, 4, 5, 6)));
        assertTrue(x.find());
        assertEquals("6", x.group(9));
        // An hour of 25, a null weekday list and an empty one must each yield an expression cron4j
        // rejects.
        assertFalse(SchedulingPattern.validate(m.getCronExpression(ctx, "25:00", Arrays.asList(1))));
        assertFalse(SchedulingPattern.validate(m.getCronExpression(ctx, "7:05", null)));
        assertFalse(SchedulingPattern.validate(m.getCronExpression(ctx, "7:05", new ArrayList<Integer>())));
    }

    @Test
    public void nextDateFromNowOrStartDate() {
        // In cron day-of-week numbering 1 and 3 are Monday and Wednesday. The next run must
        // therefore be one of them at 7:30, and no more than seven days ahead.
        CallJob job = new CallJob("a", "1", "30 7 * * 1,3", true);
        Calendar c = Calendar.getInstance();
        c.setTime(m.getNextJobScheduleDate(job));
        long ahead = c.getTimeInMillis() - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= 7 * 86400000L);
        assertEquals(Arrays.asList(7, 30, true), Arrays.asList(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY));
        // A start date in the future counts, its own midnight included.
        Date start = TimedCallManager.parseLocaleDate(TimedCallManager.formatLocaleDate(new Date(System.currentTimeMillis() + 30 * 86400000L)));
        c.setTime(start);
        job.setStartAt(start);
        // Calendar numbers Sunday as 1 while cron uses 0, hence the minus one. The cron then fires
        // at 0:00 on the start's own weekday, and the start itself is the expected result.
        job.setCronExpression("0 0 * * " + (c.get(Calendar.DAY_OF_WEEK) - 1));
        assertEquals(start, m.getNextJobScheduleDate(job));
        // A day field left empty gives no date, and so does an inactive job with a valid cron.
        job.setCronExpression("0 0 * * ");
        assertNull(m.getNextJobScheduleDate(job));
        job.setCronExpression("0 0 * * 1");
        job.setActive(false);
        assertNull(m.getNextJobScheduleDate(job));
    }

    @Test
    public void timeValidationEdges() {
        // Hours 0 to 23 are accepted with or without a leading zero; minutes need two digits.
        for (String t : new String[] { "0:00", "00:00", "9:05", "23:59" }) {
            assertTrue(t, m.isValidTime(ctx, t));
        }
        // Out-of-range hour or minute, a one-digit minute, a three-digit hour, empty text, a
        // leading space and letters are all refused.
        for (String t : new String[] { "24:00", "12:60", "12:5", "123:00", "", " 7:05", "ab:cd" }) {
            assertFalse(t, m.isValidTime(ctx, t));
        }
    }

    @Test
    public void cursorMakesEachJobType() {
        CallJob call = new CallJob("c", "1", "5 7 * * 1", true);
        call.setEndCallAfterSeconds(30);
        // Each type keeps its own field through the provider: the call's end-after seconds, the
        // SMS message, and the fake call's class.
        assertEquals(30, ((CallJob) load(store(call).getId())).getEndCallAfterSeconds());
        assertEquals("m", ((SmsJob) load(store(new SmsJob("s", "2", "5 7 * * 1", true, "m")).getId())).getMessage());
        assertTrue(load(store(new FakeCallJob("f", "3", "5 7 * * 1", true)).getId()) instanceof FakeCallJob);
    }

    @Test
    public void alarmsAreKeptPerJob() {
        CallJob a = store(new CallJob("a", "1", "5 7 * * 1", true));
        CallJob b = store(new CallJob("b", "2", "5 7 * * 2", true));
        m.sendAlarm(ctx, a);
        m.sendAlarm(ctx, b);
        // The inactive job and the null job are sent too, and the count of four shows each call
        // arms an alarm.
        m.sendAlarm(ctx, store(new CallJob("c", "3", "5 7 * * 3", false)));
        m.sendAlarm(ctx, null);
        assertEquals(4, alarms.getScheduledAlarms().size());
        m.cancelAlarm(ctx, a);
        m.restart(ctx, b);
        // After cancelling a and restarting b, only b's two alarms remain. Both are RTC_WAKEUP and
        // carry b's uri as data and its id as extra, and the earliest fires at b's next schedule
        // date.
        List<ScheduledAlarm> left = alarms.getScheduledAlarms();
        assertEquals(2, left.size());
        for (ScheduledAlarm s : left) {
            assertEquals(AlarmManager.RTC_WAKEUP, s.getType());
            assertEquals(b.getUri(), intent(s).getData());
            assertEquals(b.getId(), intent(s).getStringExtra("extra.model.calljob.id"));
        }
        assertEquals(m.getNextJobScheduleDate(b).getTime(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void runOnceRunsInactiveJobWithoutNotificationWhenDisabled() {
        // commit writes the preference synchronously, so runOnce already reads notifications as
        // disabled.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("notificationEnabled", false).commit();
        SmsJob sms = store(new SmsJob("s", "789", "5 7 * * 1", false, "now"));
        // runOnce runs the job even though it is stored inactive, sending the SMS without posting
        // a notification.
        m.runOnce(ctx, sms);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("789", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertNull(notification(sms));
    }
}
