/*
 * Phone-call job: execute starts a call to the stored number. When endCallAfterSeconds is
 * positive, it also sets an alarm that broadcasts to EndCallBroadcastReceiver that many seconds
 * later. The extra endcall column is read in fillData and written in getContentValues on top of
 * the base columns, and the job has no notification text.
 */
package de.ixtalia.timedcall.job;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import de.ixtalia.timedcall.broadcastreceiver.EndCallBroadcastReceiver;

public class CallJob extends AbstractJob {

    private static final long serialVersionUID = -4648785979070168735L;

    private static final String TAG = CallJob.class.getName();

    /**
     * Seconds after placing the call at which the end-call broadcast fires; zero or a negative
     * value schedules nothing.
     */
    private int endCallAfterSeconds;

    public CallJob() {
    }

    public CallJob(String name, String phoneNumber, String cronExpression, boolean active) {
        setName(name);
        setPhoneNumber(phoneNumber);
        setCronExpression(cronExpression);
        setActive(active);
    }

    @Override
    public void execute(Context context) {
        Log.d(TAG, "makeCall(phoneNumber): " + getName() + " (" + getPhoneNumber() + ")");
        Intent i = new Intent(Intent.ACTION_CALL);
        // The number is URI-encoded before the tel: URI is built, so characters such as # or
        // spaces do not break parsing.
        String encodedPhoneNumber = Uri.encode(getPhoneNumber());
        i.setData(Uri.parse("tel:" + encodedPhoneNumber));
        // The Context passed in need not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

        if (endCallAfterSeconds > 0) {
            Log.d(TAG, "EndCall in " + endCallAfterSeconds + " seconds.");

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, EndCallBroadcastReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            // For example, 45 seconds becomes 45000 ms added to the current wall-clock time;
            // RTC_WAKEUP lets the alarm wake the device.
            int millies = endCallAfterSeconds * 1000;
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millies, pi);
        }
    }

    @Override
    public void fillData(Cursor cursor) {
        super.fillData(cursor);
        // Runs after the base fill so the shared fields are set first; the cursor must also
        // contain the endcall column.
        this.endCallAfterSeconds = cursor.getInt(cursor.getColumnIndex("endcall"));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues ret = super.getContentValues();
        ret.put("endcall", endCallAfterSeconds);
        return ret;
    }

    public final int getEndCallAfterSeconds() {
        return endCallAfterSeconds;
    }

    @Override
    public String getNotificationContent() {
        return null;
    }

    @Override
    public JobType getJobType() {
        return JobType.PHONE_CALL;
    }

    public final void setEndCallAfterSeconds(int endCallAfterSeconds) {
        this.endCallAfterSeconds = endCallAfterSeconds;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CallJob [endCall=");
        sb.append(endCallAfterSeconds);
        sb.append(", toString()=");
        sb.append(super.toString());
        sb.append("]");
        return sb.toString();
    }
}
