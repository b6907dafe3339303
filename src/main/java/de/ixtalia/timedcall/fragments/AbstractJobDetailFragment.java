package de.ixtalia.timedcall.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import de.ixtalia.timedcall.InvalidInputException;
import de.ixtalia.timedcall.R;
import de.ixtalia.timedcall.TimedCallManager;
import de.ixtalia.timedcall.job.AbstractJob;
import de.ixtalia.timedcall.ui.InputNotValidException;

import it.sauronsoftware.cron4j.SchedulingPattern;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * This is the base for job detail screens. It fills the form from the job in the activity's intent
 * and builds a new T from the form.
 */
public abstract class AbstractJobDetailFragment<T extends AbstractJob> extends SherlockFragment implements Jobable<T> {
  private static final String TAG = AbstractJobDetailFragment.class.getName();

	/**
	 * Filled from the cron expression in setData or set via setSelectedWeekdays. It stays null
	 * until one of those runs.
	 */
	private List<Integer> selectedWeekdays;

	/**
	 * The job being edited. It is null when no job came with the intent.
	 */
	private T callJob;

	public abstract T createJob();

	/**
	 * Returns the {@link AbstractJob} we configured via gui.
	 * 
	 * @return {@link AbstractJob}
	 * @throws InputNotValidException
	 *             if {@link AbstractJob} can't be configured correct.
	 */
	@Override
	public T getJob() throws InputNotValidException, InvalidInputException {
		// Views are looked up in the activity, not this fragment's view, so the activity layout
		// must contain all of these ids.
		EditText etTimePicker = (EditText) getSherlockActivity().findViewById(R.id.editTextExecutionTime);
		EditText etName = (EditText) getSherlockActivity().findViewById(R.id.editTextName);
		EditText etPhoneNumber = (EditText) getSherlockActivity().findViewById(R.id.editTextPhoneNumber);
		CheckBox cbActivated = (CheckBox) getSherlockActivity().findViewById(R.id.checkBoxActivated);
		CheckBox cbRunOnce = (CheckBox) getSherlockActivity().findViewById(R.id.checkBoxRunOnce);
		CheckBox cbNotificationAudio = (CheckBox) getSherlockActivity().findViewById(R.id.checkBoxNotificationAudo);
		CheckBox cbNotificationLed = (CheckBox) getSherlockActivity().findViewById(R.id.checkBoxNotificationLed);
        EditText etStartDate = (EditText) getSherlockActivity().findViewById(R.id.editTextStartDate);

        String phoneNumber = etPhoneNumber.getText().toString();
		String time = etTimePicker.getText().toString();
		// The cron expression is built before validation. validate checks it last, after the name,
		// phone, time and weekdays.
		String cronExpression = TimedCallManager.getInstance().getCronExpression(getSherlockActivity(), time, selectedWeekdays);
		String name = etName.getText().toString();
        String startDate = etStartDate.getText().toString();

		// validate throws on the first invalid field, so nothing below runs with bad input.
		validate(phoneNumber, time, cronExpression, name);

		// At this point an exception is not thrown. No invalid data. Let us
		// create a new call job with the entered data.
		T callJob = createJob();
		// Save the id where this call job was loaded from
		if (this.callJob != null) {
			// Keeps the id of the loaded job, so the new object refers to the same record.
			callJob.setId(this.callJob.getId());
		}
		callJob.setActive(cbActivated.isChecked());
		callJob.setRunOnce(cbRunOnce.isChecked());
		callJob.setNotificationAudio(cbNotificationAudio.isChecked());
		callJob.setNotificationLed(cbNotificationLed.isChecked());
		callJob.setName(name);
		callJob.setPhoneNumber(phoneNumber);
		callJob.setCronExpression(cronExpression);
        // The start date must be in the format produced by formatLocaleDate in setData, so a
        // load-and-save round trip keeps the date.
        callJob.setStartAt(TimedCallManager.parseLocaleDate(startDate));

		return callJob;
	}

	/**
	 * Returns the list of weekdays
	 * 
	 * @return list of integers
	 */
	public final List<Integer> getSelectedWeekdays() {
		return selectedWeekdays;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		customizeView();
	}

	/**
	 * Runs once, when the activity is created, not on every resume, so what was entered survives a
	 * return from the contact picker. Fragment state is reset and then loaded from the intent.
	 */
	protected void customizeView() {
		// Clear data
		if (selectedWeekdays != null) {
			// The list is cleared in place, so a list passed to setSelectedWeekdays is emptied as
			// well.
			selectedWeekdays.clear();
		}
		if (callJob != null) {
			callJob = null;
		}

		// Select data
		Bundle bundle = getSherlockActivity().getIntent().getExtras();
        if (bundle != null) {
			Serializable serializable = bundle.getSerializable("extra.model.calljob");
			// The cast to T is unchecked, so the subclass stored in the intent must match this
			// fragment's T.
			if (serializable != null && serializable instanceof AbstractJob) {
				callJob = (T) serializable;
                setData(callJob);
			}
		}
	}

    protected void setData(T callJob) {
        Log.d(TAG, "setData(): " + callJob.toString());
        EditText etTimePicker = (EditText) getSherlockActivity().findViewById(R.id.editTextExecutionTime);
        EditText etName = (EditText) getSherlockActivity().findViewById(R.id.editTextName);
        EditText etPhoneNumber = (EditText) getSherlockActivity().findViewById(R.id.editTextPhoneNumber);
        CheckBox cbActivated = (CheckBox) getSherlockActivity().findViewById(R.id.checkBoxActivated);
        CheckBox cbRunOnce = (CheckBox) getSherlockActivity().findViewById(R.id.checkBoxRunOnce);
        CheckBox cbNotificationAudio = (CheckBox) getSherlockActivity().findViewById(R.id.checkBoxNotificationAudo);
        CheckBox cbNotificationLed = (CheckBox) getSherlockActivity().findViewById(R.id.checkBoxNotificationLed);
        EditText etStartDate = (EditText) getSherlockActivity().findViewById(R.id.editTextStartDate);

        // Activate/Deactivate checkbox
        cbActivated.setChecked(callJob.isActive());

        // Run once checkbox
        cbRunOnce.setChecked(callJob.isRunOnce());

        // Notification audio checkbox
        cbNotificationAudio.setChecked(callJob.isNotificationAudio());

        // Notification LED checkbox
        cbNotificationLed.setChecked(callJob.isNotificationLed());

        // Phone number graphical input field
        etPhoneNumber.setText(callJob.getPhoneNumber());

        // Call job name field
        etName.setText(callJob.getName());

        // Start date
        etStartDate.setText(TimedCallManager.formatLocaleDate(callJob.getStartAt()));

        String cronExpression = callJob.getCronExpression();
        // Group 1 is the minute, group 2 is the hour, and groups 3 and up are weekdays. If nothing
        // matches, the time field and weekdays are left as they are.
        Matcher matcher = TimedCallManager.PATTERN_CRONEXPRESSION.matcher(cronExpression);
        if (matcher.find()) {
            // Set the time in the format xx:xx
            String min = matcher.group(1);
            String hour = matcher.group(2);
            // format takes the hour first, the reverse of the cron order. For "30 7 …", min is
            // "30" and hour is "7".
            String time = TimedCallManager.getInstance().format(Integer.parseInt(hour), Integer.parseInt(min));
            etTimePicker.setText(time);

            if (selectedWeekdays != null) {
                selectedWeekdays.clear();
            } else {
                // Create a new list with capacity for maximum 7 weekdays
                selectedWeekdays = new ArrayList<Integer>(7);
            }
            int count = matcher.groupCount();
            // Optional weekday groups that did not match return null and are skipped.
            for (int i = 3; i <= count; i++) {
                String weekday = matcher.group(i);
                if (weekday != null) {
                    selectedWeekdays.add(Integer.parseInt(weekday));
                }
            }
        }
    }

    /**
	 * Sets the weekdays
	 * 
	 * @param selectedWeekdays
	 *            The selected weekdays
	 */
	public final void setSelectedWeekdays(List<Integer> selectedWeekdays) {
		// Stores the caller's list itself, not a copy. customizeView and setData later clear this
		// same list.
		this.selectedWeekdays = selectedWeekdays;
	}

	/**
	 * Sets the text in the correct text view after a weekday update.
	 * 
	 * @param text
	 *            The text
	 */
	public void setText(String text) {
		// Uses getView, so this only works after onCreateView has returned a view.
		TextView textView = (TextView) getView().findViewById(R.id.textViewDescription);
		textView.setText(text);
	}

	/**
	 * Validates the user input. Throws a
	 * {@link InputNotValidException} if the a validation failed.
	 * 
	 * @param phoneNumber
	 *            The phone number
	 * @param time
	 *            The time
	 * @param cronExpression
	 *            The cron expression
	 * @param name
	 *            The name
	 * @throws InputNotValidException
	 *             Thrown if a validation failed
	 */
	private void validate(String phoneNumber, String time, String cronExpression, String name) throws InputNotValidException {
		// Checks run in a fixed order, and the user sees only the message of the first field that
		// fails.
		String message = null;
		// Validate input
		// Description
		if (TextUtils.isEmpty(name)) {
			message = getString(R.string.notValid, getText(R.string.description));
			throw new InputNotValidException(message);
		}
		// Phone number
		final TimedCallManager manager = TimedCallManager.getInstance();
		if (TextUtils.isEmpty(phoneNumber) || !manager.isDialable(phoneNumber)) {
			message = getString(R.string.notValid, getText(R.string.phoneNumber));
			throw new InputNotValidException(message);
		}
		// Time
		if (TextUtils.isEmpty(phoneNumber) || !TimedCallManager.getInstance().isValidTime(getSherlockActivity(), time)) {
			message = getString(R.string.notValid, getText(R.string.executionTime));
			throw new InputNotValidException(message);
		}
		// Weekdays
		if (selectedWeekdays == null || selectedWeekdays.isEmpty()) {
			message = getString(R.string.notValid, getText(R.string.selectWeekdays));
			throw new InputNotValidException(message);
		}
		// Cron expression
		if (TextUtils.isEmpty(phoneNumber) || !SchedulingPattern.validate(cronExpression)) {
			message = getString(R.string.notValid, getText(R.string.dateTimePattern));
			throw new InputNotValidException(message);
		}
	}
}
