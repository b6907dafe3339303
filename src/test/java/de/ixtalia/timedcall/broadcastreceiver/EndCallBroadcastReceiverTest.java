/*
 * Checks that a call job with an end-call delay both places the call and schedules a hang-up. A
 * custom TelecomManager shadow, registered through @Config, counts endCall calls and does not end
 * any real call. The test stores the job, runs JobBroadcastReceiver directly with the job's id,
 * and checks the started call intent and the scheduled alarm. It then sends the alarm's
 * PendingIntent and idles the main looper, after which exactly one hang-up must have been counted.
 */
package de.ixtalia.timedcall.broadcastreceiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telecom.TelecomManager;

import de.ixtalia.timedcall.db.CallJobsContentProvider;
import de.ixtalia.timedcall.job.CallJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTelecomManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EndCallBroadcastReceiverTest.CountingTelecomManager.class)
public class EndCallBroadcastReceiverTest {

    /**
     * endCalls is static and nothing shown resets it, so a second test in this class would start
     * from the count left by this one.
     */
    @Implements(TelecomManager.class)
    public static class CountingTelecomManager extends ShadowTelecomManager {
        static int endCalls;

        @Implementation
        @Override
        public boolean endCall() {
            endCalls++;
            return true;
        }
    }

    @Test
    public void callJobHangsUpAfterItsSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CallJob job = new CallJob("Wake", "123", "30 7 * * 1", true);
        job.setEndCallAfterSeconds(30);
        long id = ContentUris.parseId(app.getContentResolver().insert(CallJobsContentProvider.CONTENT_URI,
                job.getContentValues()));
        // now is read just before the receiver runs, so the alarm should trigger at now + 30 ×
        // 1000 ms. The 1000 ms tolerance on the trigger check covers the time the receiver takes.
        long now = System.currentTimeMillis();
        new JobBroadcastReceiver().onReceive(app, new Intent().putExtra("extra.model.calljob.id", String.valueOf(id)));

        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:123", call.getAction() + " " + call.getData());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(now + 30000, alarm.triggerAtTime, 1000);
        // No hang-up may happen before the alarm fires; the count may only rise after
        // operation.send() and the looper idle.
        assertEquals(0, CountingTelecomManager.endCalls);
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, CountingTelecomManager.endCalls);
    }
}
