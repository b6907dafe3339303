/*
 * Robolectric tests of the main screen's options menu. Each test clicks a menu item through the
 * activity's shadow and then checks either the dialog that opened or the intent that was started.
 * The add-job test idles the main looper so that the job-type dialog is showing before its list is
 * read. It then picks a row and follows the chosen type into the started CreateJobActivity intent.
 * The contact test reads the started chooser intent straight after the click, with no idling.
 */
package de.ixtalia.timedcall.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import de.ixtalia.timedcall.R;
import de.ixtalia.timedcall.job.JobType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main menu's "add job" and "contact developer". */
@RunWith(RobolectricTestRunner.class)
public class TimedCallActivityMenuTest {

    /**
     * JUnit creates a new instance of the class for each test method, so every test gets a freshly
     * built and set-up activity.
     */
    private final TimedCallActivity activity = Robolectric.buildActivity(TimedCallActivity.class).setup().get();

    @Test
    public void addJobListsTypesAndOpensTheChosenForm() {
        shadowOf(activity).clickMenuItem(R.id.menu_item_add_job);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // No "fake call": its form would save a real call.
        assertEquals(2, list.getCount());
        assertEquals(activity.getString(R.string.jobtype_phone),
                ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        TextView row = (TextView) list.getAdapter().getView(1, null, list);
        assertEquals(activity.getString(R.string.jobtype_sms), row.getText().toString());
        // Index 0 of getCompoundDrawables is the left drawable, so the SMS row must show the
        // ic_email icon beside its text.
        assertEquals(R.drawable.ic_email, shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId());

        // Clicking position 1 (the SMS row) must start CreateJobActivity, with JobType.SMS carried
        // as a Serializable extra.
        list.performItemClick(null, 1, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateJobActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(JobType.SMS, started.getSerializableExtra("extra.model.jobtype"));
    }

    @Test
    public void contactDeveloperOpensMailChooser() {
        shadowOf(activity).clickMenuItem(R.id.menu_item_contact_dev);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser only wraps the real mail intent, which is stored in its EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { activity.getString(R.string.developer_mail) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
