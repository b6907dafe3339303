/*
 * Drives CreateJobActivity through Robolectric. The job type or a stored job arrives as an intent
 * extra, and fields are filled directly or through the time, weekday and date dialogs. The save
 * menu item then either shows a validation alert or stores the job, arms its alarm and finishes.
 * Contacts is a minimal provider registered under the contacts authority, and pick walks the
 * chooser's result back into the paused form. The last test resizes the root view to show how the
 * ad reacts to the keyboard.
 */
package de.ixtalia.timedcall.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.ixtalia.timedcall.R;
import de.ixtalia.timedcall.fragments.AdFragment;
import de.ixtalia.timedcall.TimedCallManager;
import de.ixtalia.timedcall.beans.PhoneNumber;
import de.ixtalia.timedcall.db.CallJobsContentProvider;
import de.ixtalia.timedcall.fragments.AbstractJobDetailFragment;
import de.ixtalia.timedcall.job.AbstractJob;
import de.ixtalia.timedcall.job.CallJob;
import de.ixtalia.timedcall.job.JobType;
import de.ixtalia.timedcall.job.SmsJob;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The job form: call and SMS jobs, the contact's number and the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class CreateJobActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<CreateJobActivity> form(String extra, Serializable value) {
        // setup runs the activity through create, start and resume with an ACTION_MAIN intent
        // carrying one serializable extra.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(extra, value);
        return Robolectric.buildActivity(CreateJobActivity.class, intent).setup();
    }

    private static CreateJobActivity open(JobType type) {
        return form("extra.model.jobtype", type).get();
    }

    private static void set(CreateJobActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(CreateJobActivity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static String saveAndAlert(CreateJobActivity a) {
        // Assumes saving fails validation, since it reads the newest alert dialog's message.
        shadowOf(a).clickMenuItem(R.id.menu_item_save);
        idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static AbstractJob savedJob(CreateJobActivity a) throws Exception {
        shadowOf(a).clickMenuItem(R.id.menu_item_save);
        // Waits until the activity finishes and then takes the provider's last row, so the saved
        // job must be the newest row.
        TimedCallActivityTest.idleUntil(a::isFinishing);
        assertTrue(a.isFinishing());
        Cursor c = a.getContentResolver().query(CallJobsContentProvider.CONTENT_URI, null, null, null, null);
        assertTrue(c.moveToLast());
        AbstractJob job = TimedCallManager.getInstance().cursorToCallJob(c);
        c.close();
        return job;
    }

    @Test
    public void callJobFromTheDialogsIsSavedAndArmed() throws Exception {
        CreateJobActivity a = open(JobType.PHONE_CALL);
        // An empty form is refused with the notValid message naming the description.
        assertEquals(a.getString(R.string.notValid, a.getText(R.string.description)), saveAndAlert(a));

        set(a, R.id.editTextName, "Wake");
        set(a, R.id.editTextPhoneNumber, "+4930123");
        set(a, R.id.editTextExecutionTime, "00:00");
        a.showTimePickerDialog(null);
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time picker opens at the time already in the field; updateTime and the positive
        // button then write 07:30 back into it.
        assertEquals("00:00", TimedCallManager.getInstance().format(shadowOf(time).getHourOfDay(), shadowOf(time).getMinute()));
        time.updateTime(7, 30);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        a.showWeekdaysDialog(null);
        idle();
        AlertDialog weekdays = ShadowAlertDialog.getLatestAlertDialog();
        // List positions 1 and 3 check Monday and Wednesday, which the description then lists
        // joined by a comma.
        weekdays.getListView().performItemClick(null, 1, 0);
        weekdays.getListView().performItemClick(null, 3, 0);
        weekdays.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Monday, Wednesday", ((TextView) a.findViewById(R.id.textViewDescription)).getText().toString());
        a.showDatePickerDialog(null);
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picker months are zero based, so 0 is January, and the field shows formatLocaleDate of
        // the same year, month and day.
        date.updateDate(2030, 0, 15);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("07:30", text(a, R.id.editTextExecutionTime));
        assertEquals(TimedCallManager.formatLocaleDate(2030, 0, 15), text(a, R.id.editTextStartDate));

        AbstractJob job = savedJob(a);
        // The saved cron holds minute, hour, two wildcards and the chosen weekdays.
        assertEquals("30 7 * * 1,3", job.getCronExpression());
        // Tuesday 15 January 2030 is the start; Wednesday is the first weekday chosen after it.
        AlarmManager am = a.getSystemService(AlarmManager.class);
        assertEquals(new GregorianCalendar(2030, 0, 16, 7, 30).getTimeInMillis(),
                shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void smsJobNeedsAMessage() throws Exception {
        CreateJobActivity a = open(JobType.SMS);
        set(a, R.id.editTextName, "Hi");
        set(a, R.id.editTextPhoneNumber, "123");
        set(a, R.id.editTextExecutionTime, "08:00");
        ((AbstractJobDetailFragment<?>) a.getSupportFragmentManager().findFragmentById(R.id.fragmentSmsJobDetail))
                .setSelectedWeekdays(new ArrayList<Integer>(Arrays.asList(0)));
        assertEquals(a.getString(R.string.notValid, a.getText(R.string.message)), saveAndAlert(a));

        set(a, R.id.editTextMessage, "Hello");
        assertEquals("Hello", ((SmsJob) savedJob(a)).getMessage());
    }

    /** The contacts: one row with a lookup key, its numbers from {@link #numbers}. */
    public static class Contacts extends ContentProvider {
        /**
         * Kept static so pick can set the rows before the activity queries; each row must match
         * the projection the activity asks for.
         */
        static Object[][] numbers;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // A query without selection is the contact lookup and gets the single key row; any
            // query with a selection gets the number rows. MatrixCursor throws if a row's length
            // differs from the projection's.
            for (Object[] row : selection == null ? new Object[][] { { "key" } } : numbers) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override
        public String getType(Uri uri) {
            // Reports the contacts directory type only for the contacts uri, which lets the PICK
            // filter below resolve.
            return ContactsContract.Contacts.CONTENT_URI.equals(uri) ? ContactsContract.Contacts.CONTENT_TYPE : null;
        }

        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The picker runs while the form is paused; its result comes before the form resumes. */
    private static void pick(ActivityController<CreateJobActivity> controller, Object[]... numbers) {
        CreateJobActivity a = controller.get();
        Contacts.numbers = numbers;
        a.showContactChooser(null);
        // The chooser's started intent serves as the request. Pausing before the result and
        // resuming after follows the order Android delivers results in, and the result names
        // contact 1.
        Intent request = shadowOf(a).getNextStartedActivity();
        controller.pause();
        shadowOf(a).receiveResult(request, CreateJobActivity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
        controller.resume();
        idle();
    }

    @Test
    public void contactNumbers() throws Exception {
        ActivityController<CreateJobActivity> controller = form("extra.model.jobtype", JobType.PHONE_CALL);
        CreateJobActivity a = controller.get();
        // With no activity able to handle the pick yet, the chooser shows the no-picker alert.
        a.showContactChooser(null);
        idle();
        assertEquals(a.getString(R.string.alert_no_contactpicker_available_description),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A contacts app: its PICK filter names the contacts' type, which their provider gives.
        ComponentName picker = new ComponentName("com.android.contacts", "com.android.contacts.Picker");
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_TYPE);
        // The default category is added because implicit activity starts only match filters that
        // declare it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(picker, filter);
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");

        // The edit form keeps a name edited before the pick and the picked number, and saves both.
        CallJob stored = new CallJob("Wake", "123", "30 7 * * 1,3", true);
        // insert returns the row uri and parseId takes the numeric id from it.
        stored.setId(String.valueOf(ContentUris.parseId(a.getContentResolver().insert(
                CallJobsContentProvider.CONTENT_URI, stored.getContentValues()))));
        ActivityController<CreateJobActivity> edit = form("extra.model.calljob", stored);
        set(edit.get(), R.id.editTextName, "Renamed");
        // One number is taken directly into the field, with spaces and brackets dropped: "+49 (30)
        // 111" becomes "+4930111".
        pick(edit, new Object[] { "+49 (30) 111", 2 });
        assertEquals("+4930111", text(edit.get(), R.id.editTextPhoneNumber));
        AbstractJob saved = savedJob(edit.get());
        // The name edited before the pick survives the pause and resume, and both it and the
        // picked number are saved.
        assertEquals("Renamed +4930111", saved.getName() + " " + saved.getPhoneNumber());

        // Two numbers open a list dialog instead; clicking position 1 writes that item's number
        // into the field.
        pick(controller, new Object[] { "222", 1 }, new Object[] { "333", 3 });
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 0);
        assertEquals(((PhoneNumber) list.getItemAtPosition(1)).getNumber(), text(a, R.id.editTextPhoneNumber));
    }

    @Test
    public void keyboardHidesTheAdWhileOpen() {
        CreateJobActivity a = open(JobType.PHONE_CALL);
        idle();
        View root = a.findViewById(R.id.activityRoot);
        Fragment ad = a.getSupportFragmentManager().findFragmentById(R.id.fragmentAd);
        // The keyboard shrinks the window's content (adjustResize), then gives the room back.
        root.getLayoutParams().height = root.getHeight() / 2;
        root.requestLayout();
        idle();
        assertTrue(ad.isHidden());
        root.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        root.requestLayout();
        idle();
        assertFalse(ad.isHidden());
        assertTrue(((AdFragment) ad).getAdView().isShown());
        assertEquals("Ad", ((AdFragment) ad).getAdView().getText().toString());
    }
}
