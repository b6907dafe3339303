/*
 * SMS job: execute sends the stored message as a text to the job's phone number through the
 * default SmsManager. The message is an extra column that fillData and getContentValues handle
 * after the base columns, and it also serves as the notification content.
 */
package de.ixtalia.timedcall.job;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.SmsManager;

public class SmsJob extends AbstractJob {

    private static final long serialVersionUID = -4648785979070168735L;

    private String message;

    public SmsJob() {
    }

    public SmsJob(String name, String phoneNumber, String cronExpression, boolean active, String message) {
        setName(name);
        setPhoneNumber(phoneNumber);
        setCronExpression(cronExpression);
        setActive(active);
        this.message = message;
    }

    @Override
    public void execute(Context context) {
        // Sent-status broadcast with an empty Intent and request code 0; no delivery-report intent
        // is passed below.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(), 0);

        SmsManager sm = SmsManager.getDefault();
        // A null service-center address makes SmsManager use the default one.
        sm.sendTextMessage(getPhoneNumber(), null, this.message, sentPI, null);
    }

    @Override
    public void fillData(Cursor cursor) {
        super.fillData(cursor);
        // The cursor must also contain the message column, which is read after the base fields.
        this.message = cursor.getString(cursor.getColumnIndex("message"));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues ret = super.getContentValues();
        ret.put("message", message);
        return ret;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getNotificationContent() {
        return message;
    }

    @Override
    public JobType getJobType() {
        return JobType.SMS;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SmsJob [message=");
        sb.append(message);
        sb.append(", toString()=");
        sb.append(super.toString());
        sb.append("]");
        return sb.toString();
    }
}
