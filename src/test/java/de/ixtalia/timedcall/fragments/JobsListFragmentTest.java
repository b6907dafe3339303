/*
 * Tests the job list's contextual action bar: edit, delete, toggle active, and run now. Each test
 * stores jobs with save, which also schedules their alarms, then opens the main screen with open
 * and waits until the list shows the expected number of rows. act clicks rows to select them and
 * then triggers a menu item of the fragment's action mode. confirm presses the positive button of
 * the most recent dialog. alarms counts the scheduled alarms that belong to one job, and nextCall
 * takes the next started activity as "action data" text.
 */
package de.ixtalia.timedcall.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import de.ixtalia.timedcall.R;
import de.ixtalia.timedcall.TimedCallManager;
import de.ixtalia.timedcall.activities.CreateJobActivity;
import de.ixtalia.timedcall.activities.TimedCallActivity;
import de.ixtalia.timedcall.db.CallJobsContentProvider;
import de.ixtalia.timedcall.job.AbstractJob;
import de.ixtalia.timedcall.job.CallJob;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JobsListFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * fragment, list and controller are set only by open, so open must run before act, alarms
     * checks on the list, or controller use.
     */
    private JobsListFragment fragment;
    private ListView list;
    private ActivityController<TimedCallActivity> controller;

    /**
     * Every saved job uses 30 7 * * 1,3, which the edit test expects back in the form as "07:30"
     * with weekdays [1, 3]. The id is taken from the insert's returned URI, so the job's getUri
     * matches the data of the alarms that sendAlarm schedules. The delete test expects two alarms
     * for such a job.
     */
    private CallJob save(String name, String number, boolean active) {
        CallJob job = new CallJob(name, number, "30 7 * * 1,3", active);
        job.setId(String.valueOf(ContentUris.parseId(app.getContentResolver().insert(
                CallJobsContentProvider.CONTENT_URI, job.getContentValues()))));
        TimedCallManager.getInstance().sendAlarm(app, job);
        return job;
    }

    private void open(final int rows) throws Exception {
        controller = Robolectric.buildActivity(TimedCallActivity.class).setup();
        fragment = (JobsListFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragmentJobsList);
        list = fragment.getListView();
        // Unlike idleUntil in the activity test, waitFor asserts at the end, so open fails if the
        // expected rows do not appear within about 5 s.
        waitFor(() -> list.getCount() == rows);
    }

    /**
     * Polls up to 250 times, 20 ms apart, running the main looper between polls. The final
     * assertTrue turns a timeout into a failure.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Each row is passed as both position and id. act reads fragment.mActionMode directly, so the
     * clicks, or earlier ones, must already have opened the action mode. With no rows given, act
     * works on the current selection, as the second run-now call does.
     */
    private void act(int itemId, int... rows) {
        for (int row : rows) {
            list.performItemClick(null, row, row);
        }
        fragment.mActionMode.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Works on whichever dialog was shown last, so it must come right after the action that opened
     * the confirmation.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int alarms(AbstractJob job) {
        int count = 0;
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // An alarm counts for the job when the intent saved in its PendingIntent carries the
            // job's URI as data.
            count += job.getUri().equals(shadowOf(alarm.operation).getSavedIntent().getData()) ? 1 : 0;
        }
        return count;
    }

    /**
     * Throws NullPointerException when no activity was started, because Robolectric's
     * getNextStartedActivity then returns null.
     */
    private String nextCall() {
        Intent call = shadowOf(app).getNextStartedActivity();
        return call.getAction() + " " + call.getData();
    }

    @Test
    public void editShowsTheJobInTheForm() throws Exception {
        save("Wake", "123", true);
        open(1);
        act(R.id.cab_action_edit, 0);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(CreateJobActivity.class.getName(), edit.getComponent().getClassName());
        CreateJobActivity form = Robolectric.buildActivity(CreateJobActivity.class, edit).setup().get();
        assertEquals("Wake", ((EditText) form.findViewById(R.id.editTextName)).getText().toString());
        assertEquals("07:30", ((EditText) form.findViewById(R.id.editTextExecutionTime)).getText().toString());
        assertEquals(Arrays.asList(1, 3), ((AbstractJobDetailFragment<?>) form.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentCallJobDetail)).getSelectedWeekdays());
    }

    @Test
    public void deleteAfterConfirmationCancelsAlarmsAndReloads() throws Exception {
        CallJob a = save("A", "1", true);
        CallJob b = save("B", "2", true);
        open(2);
        // Deleting asks for confirmation first, so the list still shows both rows right after the
        // action.
        act(R.id.cab_action_delete, 0);
        assertEquals(2, list.getCount());
        confirm();
        // The reload after the confirmed delete happens asynchronously, hence the wait for a
        // single row.
        waitFor(() -> list.getCount() == 1);
        assertEquals("B", ((AbstractJob) list.getItemAtPosition(0)).getName());
        assertEquals(0, alarms(a));
        // Deleting A must cancel only A's alarms; B keeps its two.
        assertEquals(2, alarms(b));
        // Once the activity is destroyed, no content observer may remain registered on the jobs
        // URI.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(CallJobsContentProvider.CONTENT_URI).isEmpty());
    }

    @Test
    public void toggleDeactivatesStoresAndReloads() throws Exception {
        CallJob a = save("A", "1", true);
        open(1);
        // The wait compares references: it ends once position 0 holds a different object from the
        // one shown before the toggle.
        final Object shown = list.getItemAtPosition(0);
        act(R.id.cab_action_revert, 0);
        waitFor(() -> list.getItemAtPosition(0) != shown);
        assertFalse(((AbstractJob) list.getItemAtPosition(0)).isActive());
        // Deactivating the job must cancel all of its alarms.
        assertEquals(0, alarms(a));
    }

    @Test
    public void runNowRunsOneAtOnceAndSeveralAfterConfirmation() throws Exception {
        save("A", "1", true);
        save("B", "2", false);
        open(2);
        // With one job selected, run now starts its call at once, with no dialog, using the tel:
        // URI of the job's number.
        act(R.id.cab_action_runnow, 0);
        assertEquals(Intent.ACTION_CALL + " tel:1", nextCall());
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        // With two jobs selected, including the inactive B, run now must stay offered.
        assertTrue(fragment.mActionMode.getMenu().findItem(R.id.cab_action_runnow).isVisible());
        act(R.id.cab_action_runnow);
        // With several jobs selected, nothing starts before the confirmation.
        assertNull(shadowOf(app).getNextStartedActivity());
        confirm();
        // The calls are compared as sets, so the order in which the two calls start does not
        // matter.
        assertEquals(new HashSet<>(Arrays.asList(Intent.ACTION_CALL + " tel:1", Intent.ACTION_CALL + " tel:2")),
                new HashSet<>(Arrays.asList(nextCall(), nextCall())));
    }
}
