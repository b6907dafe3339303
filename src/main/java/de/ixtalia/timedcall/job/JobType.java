/*
 * Enumerates the job kinds. Each kind is tied to a numeric id stored in a job's jobtype column and
 * to the string, icon, layout and fragment resources used to present it. get maps a stored id back
 * to its constant, and getText resolves the label through a Context.
 */
package de.ixtalia.timedcall.job;

import android.content.Context;

import de.ixtalia.timedcall.R;

import java.util.NoSuchElementException;

public enum JobType {

    /**
     * Ids need not follow declaration order; FAKE_CALL reuses the call layout and fragment of
     * PHONE_CALL.
     */
    FAKE_CALL(3, R.string.jobtype_fakecall, R.drawable.ic_phone, R.layout.activity_calljob_detail, R.id.fragmentCallJobDetail),
    PHONE_CALL(1, R.string.jobtype_phone, R.drawable.ic_phone, R.layout.activity_calljob_detail, R.id.fragmentCallJobDetail),
    SMS(2, R.string.jobtype_sms, R.drawable.ic_email, R.layout.activity_smsjob_detail, R.id.fragmentSmsJobDetail);

    /**
     * Linear search over values(): for example, get(2) returns SMS, while an id with no constant,
     * such as 0, throws NoSuchElementException rather than returning null.
     */
    public static final JobType get(int jobTypeId) {
        JobType ret = null;

        for (JobType jobType : JobType.values()) {
            if (jobTypeId == jobType.getId()) {
                ret = jobType;
                break;
            }
        }

        if (ret == null) {
            throw new NoSuchElementException("JobType with ID " + jobTypeId + " not found!");
        }

        return ret;
    }

    /**
     * Persisted through AbstractJob.getContentValues, so changing a constant's id would make
     * existing stored rows map to another type or to none.
     */
    private final int id;
    private final int textResourceId;
    private final int drawableResourceId;
    private final int activityId;
    private final int fragmentId;

    JobType(int id, int textResourceId, int drawableResourceId, int activityId, int fragmentId) {
        this.id = id;
        this.textResourceId = textResourceId;
        this.drawableResourceId = drawableResourceId;
        this.activityId = activityId;
        this.fragmentId = fragmentId;
    }

    public final int getActivityId() {
        return activityId;
    }

    public final int getDrawableResourceId() {
        return drawableResourceId;
    }

    public final int getFragmentId() {
        return fragmentId;
    }

    public final int getId() {
        return id;
    }

    /**
     * @return the text
     */
    public String getText(Context context) {
        return context.getText(textResourceId).toString();
    }

    /**
     * @return the textResourceId
     */
    public final int getTextResourceId() {
        return textResourceId;
    }
}
