/*
 * Base for scheduled jobs: holds the fields every job shares (name, phone number, cron expression,
 * active and run-once flags, notification flags and start date) and converts them to and from
 * database rows. fillData loads a Cursor row into the fields, and getContentValues builds the
 * ContentValues to store; the start date passes through one fixed text format in both directions.
 * Subclasses extend both methods for their own columns and supply execute, the JobType and the
 * notification text. equals and hashCode rest on the id alone plus the class, and getUri on the id
 * plus the job type.
 */
package de.ixtalia.timedcall.job;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class AbstractJob implements Serializable {

    /**
     * Text form of the startdate column, shared by both getDateTime overloads so a formatted value
     * parses back to the same second; milliseconds are dropped.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final long serialVersionUID = 1186148216652715331L;

    private boolean active;
    private String cronExpression;
    private String id;
    private String name;
    private String phoneNumber;
    private boolean runOnce;
    private boolean notificationAudio;
    private boolean notificationLed;
    private Date startAt;

    @Override
    public boolean equals(Object obj) {
        // Two jobs are equal only when they have the exact same class and equal ids, with two null
        // ids counting as equal; all other fields are ignored, so two unsaved jobs of one class
        // with null ids compare equal.
        boolean ret = true;

        if (this == obj) {
            ret = true;
        } else if (obj == null) {
            ret = false;
        } else if (getClass() != obj.getClass()) {
            ret = false;
        } else {
            AbstractJob other = (AbstractJob) obj;
            if (id == null) {
                if (other.id != null) {
                    ret = false;
                }
            } else if (!id.equals(other.id)) {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Execute the Job.
     */
    public abstract void execute(Context context);
    

    /**
     * Reads one Cursor row, already positioned by the caller, into this job; the column names
     * match those written by getContentValues, plus _id, which getContentValues does not write.
     */
    public void fillData(Cursor cursor) {
        this.id = cursor.getString(cursor.getColumnIndex("_id"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        // Integer flag columns count as true only when exactly 1; any other value gives false.
        this.active = cursor.getInt(cursor.getColumnIndex("active")) == 1;
        this.phoneNumber = cursor.getString(cursor.getColumnIndex("phonenumber"));
        this.cronExpression = cursor.getString(cursor.getColumnIndex("cronexpression"));
        this.runOnce = cursor.getInt(cursor.getColumnIndex("runonce")) == 1;
        this.notificationAudio = cursor.getInt(cursor.getColumnIndex("notled")) == 1;
        this.notificationLed = cursor.getInt(cursor.getColumnIndex("notaudio")) == 1;
        // A startdate that is null or fails to parse leaves startAt null.
        this.startAt = getDateTime(cursor.getString(cursor.getColumnIndex("startdate")));
    }
    
    /**
     * Returns null for a null date, so an unset start date is stored as null rather than as text.
     */
    private String getDateTime(final Date date) {
        String ret = null;

        if (date != null) {
            final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault());
            ret = dateFormat.format(date);
        }

        return ret;
    }
    
    /**
     * A ParseException is swallowed and yields null, the same result as a null column.
     */
    private Date getDateTime(final String dateTime) {
        Date ret = null;
        
        if (dateTime != null) {
            final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault());
            try {
                ret = dateFormat.parse(dateTime);
            } catch (final ParseException e) {
                // Date stays null.
            }
        }

        return ret;
    }

    /**
     * Builds the values to insert or update. The id is not included, and jobtype holds the
     * JobType's numeric id, which JobType.get maps back. Subclasses call this first and then add
     * their own columns.
     */
    public ContentValues getContentValues() {
        ContentValues ret = new ContentValues();
        ret.put("name", getName());
        // Boolean values go into the database as 1 or 0, which fillData reads back as true only
        // for 1.
        ret.put("active", isActive());
        ret.put("phonenumber", getPhoneNumber());
        ret.put("cronexpression", getCronExpression());
        ret.put("jobtype", getJobType().getId());
        ret.put("runonce", isRunOnce());
        ret.put("notled", isNotificationAudio());
        ret.put("notaudio", isNotificationLed());
        ret.put("startdate", getDateTime(getStartAt()));
        return ret;
    }

    /**
     * @return the cronExpression
     */
    public final String getCronExpression() {
        return cronExpression;
    }

    /**
     * @return the id
     */
    public final String getId() {
        return id;
    }

    /**
     * @return the name
     */
    public final String getName() {
        return name;
    }

    public final String getPhoneNumber() {
        return phoneNumber;
    }
    
    /**
     * @return A notification content.
     */
    public abstract String getNotificationContent();

    /**
     * @return {@link JobType}
     */
    public abstract JobType getJobType();

    /**
     * Builds e.g. "content:de.ixtalia.timedcall#SMS_7". The third part is the fragment, and the
     * type prefix keeps jobs of different types with the same id distinct.
     */
    public Uri getUri() {
        Uri uri = Uri.fromParts("content", "de.ixtalia.timedcall", getJobType().name() + "_" + getId());
        return uri;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int ret = 1;
        // Uses only the id, in line with equals: a null id gives 31, otherwise 31 plus
        // id.hashCode(), wrapping on int overflow.
        ret = prime * ret + ((id == null) ? 0 : id.hashCode());
        return ret;
    }

    /**
     * @return the active
     */
    public final boolean isActive() {
        return active;
    }

    /**
     * @return the runOnce
     */
    public final boolean isRunOnce() {
        return runOnce;
    }

    /**
     * @param active
     *            the active to set
     */
    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * @param cronExpression
     *            the cronExpression to set
     */
    public final void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    /**
     * @param id
     *            the id to set
     */
    public final void setId(String id) {
        this.id = id;
    }

    /**
     * @param name
     *            the name to set
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * @param phoneNumber
     *            the phoneNumber to set
     */
    public final void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * @param runOnce
     *            the runOnce to set
     */
    public final void setRunOnce(boolean runOnce) {
        this.runOnce = runOnce;
    }

    /**
     * @return the notificationAudio
     */
    public final boolean isNotificationAudio() {
        return notificationAudio;
    }

    /**
     * @param notificationAudio the notificationAudio to set
     */
    public final void setNotificationAudio(boolean notificationAudio) {
        this.notificationAudio = notificationAudio;
    }

    /**
     * @return the notificationLed
     */
    public final boolean isNotificationLed() {
        return notificationLed;
    }

    /**
     * @param notificationLed the notificationLed to set
     */
    public final void setNotificationLed(boolean notificationLed) {
        this.notificationLed = notificationLed;
    }

    public final Date getStartAt() {
        return startAt;
    }

    public final void setStartAt(Date startAt) {
        this.startAt = startAt;
    }

    @Override
    public String toString() {
        // Lists every field of this class; the subclasses' toString methods embed this text inside
        // their own.
        StringBuilder sb = new StringBuilder();
        sb.append("AbstractJob [active=");
        sb.append(active);
        sb.append(", cronExpression=");
        sb.append(cronExpression);
        sb.append(", id=");
        sb.append(id);
        sb.append(", name=");
        sb.append(name);
        sb.append(", phoneNumber=");
        sb.append(phoneNumber);
        sb.append(", runOnce=");
        sb.append(runOnce);
        sb.append(", notificationAudio=");
        sb.append(notificationAudio);
        sb.append(", notificationLed=");
        sb.append(notificationLed);
        sb.append(", startAt=");
        sb.append(startAt);
        sb.append("]");
        return sb.toString();
    }
}
