/*
 * Checks that a failure inside JobBroadcastReceiver reaches ACRA as exactly one crash report.
 * ACRA's senders are replaced by one that collects reports into a list. A job row the receiver
 * cannot turn into a job is then stored. An intent naming that row's id is handed straight to the
 * receiver, and the test polls until a report arrives.
 */
package de.ixtalia.timedcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import de.ixtalia.timedcall.broadcastreceiver.JobBroadcastReceiver;
import de.ixtalia.timedcall.db.CallJobsContentProvider;
import de.ixtalia.timedcall.job.CallJob;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.acra.ACRA;
import org.acra.collector.CrashReportData;
import org.acra.ReportField;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ACRA is set up by the application and a receiver's failure reaches it as a report. */
@RunWith(RobolectricTestRunner.class)
public class TimedCallApplicationTest {

    @Test
    public void receiverFailureIsReportedToAcra() throws Exception {
        TimedCallApplication application = (TimedCallApplication) RuntimeEnvironment.getApplication();
        // A copy-on-write list lets the sender add a report on another thread while the test loop
        // reads isEmpty.
        final List<CrashReportData> reports = new CopyOnWriteArrayList<CrashReportData>();
        // Clearing every sender first leaves the collecting lambda as the only one, so the single
        // report asserted below can only come from this test.
        ACRA.getErrorReporter().removeAllReportSenders();
        ACRA.getErrorReporter().setReportSender(reports::add);

        // A row whose job type is unknown makes the receiver fail while it reads the job.
        ContentValues values = new CallJob("Broken", "0123", "0 8 * * 1", true).getContentValues();
        // Only the type column is overwritten, so the rest of the row still comes from a valid
        // CallJob.
        values.put("jobtype", 99);
        Uri uri = application.getContentResolver().insert(CallJobsContentProvider.CONTENT_URI, values);

        Intent intent = new Intent(application, JobBroadcastReceiver.class);
        intent.putExtra("extra.model.calljob.id", uri.getLastPathSegment());
        new JobBroadcastReceiver().onReceive(application, intent);

        // Waits at most 250 × 20 ms, about five seconds, draining the main looper each round so
        // posted work runs, and stops as soon as one report is in.
        for (int i = 0; i < 250 && reports.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, reports.size());
        // The expected exception ties the report to the bad row rather than to some unrelated
        // crash.
        assertTrue(reports.get(0).getProperty(ReportField.STACK_TRACE).contains("NoSuchElementException"));
    }
}
