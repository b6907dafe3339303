/*
 * Detail form for SMS jobs that adds a message field to the job form of its base class. getJob
 * lets the base class build and fill the job, then reads the message and rejects an empty one.
 * setData fills the base fields first and then the message.
 */
package de.ixtalia.timedcall.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.ixtalia.timedcall.InvalidInputException;
import de.ixtalia.timedcall.R;
import de.ixtalia.timedcall.job.SmsJob;
import de.ixtalia.timedcall.ui.InputNotValidException;

import it.sauronsoftware.cron4j.InvalidPatternException;

public class SmsJobDetailFragment extends AbstractJobDetailFragment<SmsJob> {

	@Override
	public SmsJob createJob() {
		return new SmsJob();
	}

	@Override
	public SmsJob getJob() throws InputNotValidException,
			InvalidPatternException, InvalidInputException {

		// The base class creates the job through createJob and fills the shared fields, and it may
		// throw before the message is checked.
		final SmsJob job = super.getJob();

		// Found through the activity, so the fragment's layout must already be attached.
		final EditText etMessage = (EditText) this.getSherlockActivity()
				.findViewById(R.id.editTextMessage);
		final String smsMessage = etMessage.getText().toString();
		// TextUtils.isEmpty rejects null and zero-length text; a message made only of spaces still
		// passes.
		if (TextUtils.isEmpty(smsMessage)) {
			throw new InputNotValidException(getString(R.string.notValid,
					getText(R.string.message)));
		}

		job.setMessage(smsMessage);

		return job;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_smsjob_detail, container,
				false);
	}

	@Override
	protected void setData(final SmsJob job) {
		super.setData(job);

		EditText etMessage = (EditText) this.getSherlockActivity()
				.findViewById(R.id.editTextMessage);

		etMessage.setText(job.getMessage());
	}
}
