/*
 * Screen for creating or editing one call job, whose JobType comes from the launching intent. That
 * type picks the layout, and it also supplies the fragment id used each time the detail fragment
 * is looked up. Results from the weekday, time and date dialogs are written back into that
 * fragment or into the form's text fields. A contact pick runs two queries, first from contact to
 * lookup key and then from lookup key to phone numbers, before filling the phone field. Saving
 * hands the fragment's job to an async creater or updater, depending on whether the job already
 * has an id.
 */
package de.ixtalia.timedcall.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.ixtalia.timedcall.InvalidInputException;
import de.ixtalia.timedcall.R;
import de.ixtalia.timedcall.TimedCallApplication;
import de.ixtalia.timedcall.TimedCallManager;
import de.ixtalia.timedcall.async.AsyncCallJobCreater;
import de.ixtalia.timedcall.async.AsyncCallJobUpdater;
import de.ixtalia.timedcall.beans.PhoneNumber;
import de.ixtalia.timedcall.beans.PhoneNumberType;
import de.ixtalia.timedcall.fragments.AbstractJobDetailFragment;
import de.ixtalia.timedcall.job.AbstractJob;
import de.ixtalia.timedcall.job.JobType;
import de.ixtalia.timedcall.ui.DialogUtils;
import de.ixtalia.timedcall.ui.InputNotValidException;
import de.ixtalia.timedcall.ui.KeyboardDetectorLinearLayout;
import de.ixtalia.timedcall.ui.NoticeDialogListener;
import de.ixtalia.timedcall.ui.dialog.DatePickerFragment;
import de.ixtalia.timedcall.ui.dialog.TimePickerAlertDialog;
import de.ixtalia.timedcall.ui.dialog.WeekdayAlertDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class CreateJobActivity extends AbstractFragmentActivity implements NoticeDialogListener, KeyboardDetectorLinearLayout.IKeyboardChanged {

    private static final String TAG = CreateJobActivity.class.getName();
    /**
     * Request code that onActivityResult matches to recognise the contact picker's result.
     */
    private static final int PICK_CONTACT = 1;

    /**
     * Assigned only in onCreate from the intent extras. The save action, the weekday dialog and
     * the positive-click handling all look up the detail fragment through this type.
     */
    private JobType jobType;

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            case (PICK_CONTACT):
                // A cancelled pick returns another result code and leaves the phone field
                // unchanged.
                if (resultCode == RESULT_OK) {
                    setPhoneNumber(data);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // An existing job in the extras means editing, and its own type wins. Otherwise the
            // bare job-type extra chooses the form for a new job.
            AbstractJob callJob = (AbstractJob) bundle.getSerializable("extra.model.calljob");
            if (callJob != null) {
                jobType = callJob.getJobType();
            } else {
                jobType = (JobType) bundle.getSerializable("extra.model.jobtype");
            }
            setContentView(jobType.getActivityId());
        }

        customizeActionBar(R.string.title_menu_add_job, R.drawable.ic_action_list);

        // The root layout reports keyboard changes so the ad can be hidden while typing. A layout
        // without activityRoot just gets no listener.
        KeyboardDetectorLinearLayout mainLayout = (KeyboardDetectorLinearLayout) findViewById(R.id.activityRoot);
        if (mainLayout != null) {
            mainLayout.addKeyboardStateChangedListener(this);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.menu_activity_create_calljob, menu);
        // Returns true without calling the base method, so this menu replaces the main menu
        // instead of being added to it.
        return true;
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {}

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        if (dialog instanceof WeekdayAlertDialog) {
            AbstractJobDetailFragment fragment = (AbstractJobDetailFragment) getSupportFragmentManager().findFragmentById(jobType.getFragmentId());
            List<Integer> selectedWeekdays = ((WeekdayAlertDialog) dialog).getSelectedItems();
            fragment.setSelectedWeekdays(selectedWeekdays);
            String[] weekdayNames = getResources().getStringArray(R.array.weekdays);
            List<String> names = new ArrayList<String>();
            // Each selected weekday is used as an index into the weekdays string array. For
            // example, a selection of [0, 2] shows the array's first and third names joined by ",
            // ".
            for (Integer weekday : selectedWeekdays) {
                names.add(weekdayNames[weekday]);
            }
            fragment.setText(TextUtils.join(", ", names));
        } else if (dialog instanceof TimePickerAlertDialog) {
            TimePickerAlertDialog timePickerDiag = (TimePickerAlertDialog) dialog;
            EditText editTextTimePicker = (EditText) findViewById(R.id.editTextExecutionTime);
            int hour = timePickerDiag.getHourOfDay();
            int minute = timePickerDiag.getMinute();
            // The chosen time is stored only as formatted text in the field, not in the fragment.
            editTextTimePicker.setText(TimedCallManager.getInstance().format(hour, minute));
        } else if (dialog instanceof DatePickerFragment) {
            DatePickerFragment datePickerDiag = (DatePickerFragment) dialog;
            EditText editTextDatePicker = (EditText) findViewById(R.id.editTextStartDate);
            int day = datePickerDiag.getDay();
            int month = datePickerDiag.getMonth();
            int year = datePickerDiag.getYear();
            // Year, month and day are passed in that order to the static formatter, with the month
            // as the date dialog returns it.
            editTextDatePicker.setText(TimedCallManager.formatLocaleDate(year, month, day));
        }
    }

    @Override
    public void onKeyboardHidden() {
        TimedCallApplication timedCallApplication = TimedCallManager.getInstance().getTimedCallApplication(this);
        // Ads are shown again only when the application object is available and its inventory has
        // no ad-free purchase.
        boolean adVisible = timedCallApplication != null && !timedCallApplication.isAdFree();
        if (adVisible) {
            showAd();
        }
    }

    @Override
    public void onKeyboardShown() {
        removeAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base call still handles home, settings and contact items, but its result is dropped.
        // This method reports true only after a save has been started.
        super.onOptionsItemSelected(item);

        Log.d(TAG, "onOptionsItemSelected(item): " + item.getTitle());
        
        boolean success = false;
        switch (item.getItemId()) {
            case R.id.menu_item_save:
                try {
                    AbstractJobDetailFragment fragment = (AbstractJobDetailFragment) getSupportFragmentManager().findFragmentById(jobType.getFragmentId());
                    AbstractJob job = fragment.getJob();
                    checkSomethingChanged(job);
                    // A job with a non-empty id already exists and is updated. A null job, or one
                    // with an empty id, goes to the creater.
                    if (job != null && !TextUtils.isEmpty(job.getId())) {
                        updateCallJob(job);
                    } else {
                        saveCallJob(job);
                    }
                    // success means the async task was started, not that it finished.
                    success = true;
                } catch (InputNotValidException e) {
                    // A validation failure from the fragment is shown as an alert with its
                    // message, and the item is reported as unhandled.
                    DialogUtils.showAlertDialog(this, e.getMessage());
                } catch (InvalidInputException e) {
                    DialogUtils.showAlertDialog(this, e.getMessage());
                }
                break;
            default:
                break;
        }
        return success;
    }

    public void showContactChooser(View view) {
        // The picker is launched only when the manager reports that ACTION_PICK can be handled.
        // Otherwise an informational dialog with a single OK button is shown.
        if (TimedCallManager.getInstance().isIntentAvailable(this, Intent.ACTION_PICK)) {
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(contactPickerIntent, PICK_CONTACT);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(CreateJobActivity.this);
            builder.setMessage(R.string.alert_no_contactpicker_available_description)
                    .setTitle(R.string.alert_no_contactpicker_available_title)
                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            // Create the AlertDialog
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public void showTimePickerDialog(View view) {
        EditText editTextTimePicker = (EditText) findViewById(R.id.editTextExecutionTime);
        TimePickerAlertDialog newFragment = new TimePickerAlertDialog();
        // Passes the field's current text to the dialog. The chosen time comes back through
        // onDialogPositiveClick.
        newFragment.show(getSupportFragmentManager(), "TimePickerAlertDialog", editTextTimePicker.getText().toString());
    }

    public void showDatePickerDialog(View v) {
        EditText editTextDatePicker = (EditText) findViewById(R.id.editTextStartDate);
        DatePickerFragment newFragment = new DatePickerFragment();
        // Passes the field's current text to the dialog. The chosen date comes back through
        // onDialogPositiveClick.
        newFragment.show(getSupportFragmentManager(), "DatePicker", editTextDatePicker.getText().toString());
    }

    public void showWeekdaysDialog(View view) {
        WeekdayAlertDialog newFragment = new WeekdayAlertDialog();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Hands the fragment's current weekday selection to the dialog. The new selection comes
        // back through onDialogPositiveClick.
        newFragment.show(supportFragmentManager, "WeekdayAlertDialog",
                ((AbstractJobDetailFragment) supportFragmentManager.findFragmentById(jobType.getFragmentId())).getSelectedWeekdays());
    }

    private void checkSomethingChanged(AbstractJob abstractJob) {
        if (abstractJob != null && !TextUtils.isEmpty(abstractJob.getId())) {

        }
    }

    /**
     * Queries the picked contact's URI for LOOKUP_KEY only. Returns null when there is no row or
     * any exception occurs, and the cursor is passed to the manager's close in every case.
     */
    private String getLookupKey(Intent data) {
        String lookupKey = null;
        Cursor cursor = null;
        try {
            Uri contactUri = data.getData();
            String[] projection = { Contacts.LOOKUP_KEY };
            // A null data intent or a null cursor throws inside the try block, and the catch turns
            // that into a null result.
            cursor = getContentResolver().query(contactUri, projection, null, null, null);
            if (cursor.moveToFirst()) {
                int colIdx = cursor.getColumnIndex(Contacts.LOOKUP_KEY);
                lookupKey = cursor.getString(colIdx);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to get lookupkey!", e);
        } finally {
            TimedCallManager.getInstance().close(cursor);
        }
        return lookupKey;
    }

    /**
     * Reads the row at the cursor's current position. The type label comes from Android's built-in
     * phone type labels, with an empty string as the label for a custom type.
     */
    private PhoneNumber getPhoneNumber(Cursor cursor) {
        int phoneNumberColIdx = cursor.getColumnIndex(Phone.NUMBER);
        int phoneTypeColIdx = cursor.getColumnIndex(Phone.TYPE);

        PhoneNumber phoneNumber = new PhoneNumber();
        phoneNumber.setNumber(cursor.getString(phoneNumberColIdx));

        PhoneNumberType phoneNumberType = new PhoneNumberType();
        phoneNumberType.setType(cursor.getInt(phoneTypeColIdx));
        String phoneNumberTypeText = (String) Phone.getTypeLabel(this.getResources(), phoneNumberType.getType(), "");
        phoneNumberType.setText(phoneNumberTypeText);
        phoneNumber.setType(phoneNumberType);
        return phoneNumber;
    }

    /**
     * Collects every phone row with this lookup key into a HashSet, so duplicates are dropped as
     * far as PhoneNumber's equals and hashCode allow. After a failure, the numbers read before the
     * exception are still returned.
     */
    private Collection<PhoneNumber> getPhoneNumbers(String lookupKey) {
        Collection<PhoneNumber> phoneNumbers = new HashSet<PhoneNumber>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER, Phone.TYPE }, Phone.LOOKUP_KEY + " = ?",
                    new String[] { lookupKey }, null);
            if (cursor.moveToFirst()) {
                do {
                    phoneNumbers.add(getPhoneNumber(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to get phonenumber!", e);
        } finally {
            TimedCallManager.getInstance().close(cursor);
        }
        return phoneNumbers;
    }

    private void pickPhoneNumber(Collection<PhoneNumber> phoneNumbers) {
        // The array is final so the click listener can map the clicked position back to the
        // PhoneNumber shown there. The order of the list follows the HashSet's iteration order.
        final PhoneNumber[] items = phoneNumbers.toArray(new PhoneNumber[phoneNumbers.size()]);
        // Each row shows the PhoneNumber's toString in the typeText view.
        ArrayAdapter<PhoneNumber> adapter = new ArrayAdapter<PhoneNumber>(this, R.layout.single_text_row_layout, R.id.typeText, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateJobActivity.this);
        builder.setTitle(R.string.pickphonenumber);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                setPhoneNumberFromNumberList(items[item]);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void saveCallJob(AbstractJob callJob) {
        AsyncCallJobCreater asyncCallJobCreater = new AsyncCallJobCreater(this);
        // The job is handed to an AsyncTask built with this activity, and nothing here waits for
        // the outcome.
        asyncCallJobCreater.execute(callJob);
    }

    private void setPhoneNumber(Intent data) {
        // Decides by count: more than one number opens a chooser, exactly one is filled in
        // directly, and none, or an empty lookup key, leaves the field unchanged.
        String lookupKey = getLookupKey(data);

        if (!TextUtils.isEmpty(lookupKey)) {
            Collection<PhoneNumber> phoneNumbers = getPhoneNumbers(lookupKey);
            if (phoneNumbers.size() > 1) {
                pickPhoneNumber(phoneNumbers);
            } else if (phoneNumbers.size() == 1) {
                setPhoneNumberFromNumberList(phoneNumbers.iterator().next());
            }
        }
    }

    private void updateCallJob(AbstractJob callJob) {
        AsyncCallJobUpdater asyncCallJobUpdater = new AsyncCallJobUpdater(this);
        // Like saveCallJob, this starts the task and returns at once.
        asyncCallJobUpdater.execute(callJob);
    }

    protected void setPhoneNumberFromNumberList(PhoneNumber pickedPhoneNumber) {
        if (pickedPhoneNumber != null) {
            EditText phoneNumber = (EditText) findViewById(R.id.editTextPhoneNumber);
            // Separators are removed before the number is shown; for example, "(555) 123-4567"
            // becomes "5551234567".
            phoneNumber.setText(PhoneNumberUtils.stripSeparators(pickedPhoneNumber.getNumber()));
        }
    }
}
