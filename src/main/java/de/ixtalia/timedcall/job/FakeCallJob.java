/*
 * Job of type FAKE_CALL that keeps only the base fields and adds no columns; execute has no
 * effect, and there is no notification text.
 */
package de.ixtalia.timedcall.job;

import android.content.Context;

/**
 * A job that does nothing when executed.
 */
public class FakeCallJob extends AbstractJob {

    private static final long serialVersionUID = -4648785979070168735L;

    public FakeCallJob() {
    }

    /**
     * Sets the same base fields as the other job constructors; run-once, the notification flags
     * and the start date keep their defaults.
     */
    public FakeCallJob(String name, String phoneNumber, String cronExpression, boolean active) {
        setName(name);
        setPhoneNumber(phoneNumber);
        setCronExpression(cronExpression);
        setActive(active);
    }

    @Override
    public void execute(Context context) {
    }

    @Override
    public String getNotificationContent() {
        return null;
    }

    @Override
    public JobType getJobType() {
        return JobType.FAKE_CALL;
    }

}
