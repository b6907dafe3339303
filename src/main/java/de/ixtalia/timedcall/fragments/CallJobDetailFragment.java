/*
 * Detail screen for call jobs. It inflates the call job form and builds CallJob instances. It also
 * adds the hang-up delay to the fields that the base fragment reads and fills.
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
import de.ixtalia.timedcall.job.CallJob;
import de.ixtalia.timedcall.ui.InputNotValidException;

import it.sauronsoftware.cron4j.InvalidPatternException;

public class CallJobDetailFragment extends AbstractJobDetailFragment<CallJob> {
	@Override
	public CallJob createJob() {
		return new CallJob();
	}

    @Override
    public CallJob getJob() throws InputNotValidException,
            InvalidPatternException, InvalidInputException {
        CallJob callJob = super.getJob();

        EditText etEndCallAfterSeconds = (EditText) getSherlockActivity()
                .findViewById(R.id.editTextEndCallAfterSeconds);

        int seconds = 0;
        String input = etEndCallAfterSeconds.getText().toString();
        // Only plain digits are parsed, so input such as "-5" leaves seconds at 0. An empty field,
        // or a number beyond int range, passes this check but makes parseInt throw; the exception
        // is ignored, so these also give 0.
        if(TextUtils.isDigitsOnly(input)){
            try {
                seconds = Integer.parseInt(input);
            } catch ( NumberFormatException e){
                //ignore
            }
        }
        callJob.setEndCallAfterSeconds(seconds);

        return callJob;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		return inflater.inflate(R.layout.fragment_calljob_detail, container, false);
	}

    @Override
    protected void setData(CallJob callJob) {
        super.setData(callJob);

        // Hang up after xx seconds
        EditText etEndCallAfterSeconds = (EditText) getSherlockActivity().findViewById(
                R.id.editTextEndCallAfterSeconds);
        // Shows the stored value as text, so a stored delay of 0 appears as "0".
        etEndCallAfterSeconds.setText(String.valueOf(callJob.getEndCallAfterSeconds()));
    }
}
