package de.ixtalia.timedcall.ui.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import de.ixtalia.timedcall.TimedCallManager;

import java.util.Calendar;
import java.util.regex.Matcher;

/**
 * DialogFragment to choose the time of the day.
 * 
 */
public class TimePickerAlertDialog extends AbstractNoticeableDialog implements TimePickerDialog.OnTimeSetListener {

    /**
     * Both fields hold -1 until set by show() or by the picker.
     */
    private int hourOfDay = -1;

    private int minute = -1;

    public final int getHourOfDay() {

        return hourOfDay;
    }

    public final int getMinute() {

        return minute;
    }

    /**
     * Shows the stored time, or the current time where a field is not set.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the current time as the default values for the time picker
        final Calendar c = Calendar.getInstance();
        int currentMinute = c.get(Calendar.MINUTE);
        int currentHour = c.get(Calendar.HOUR_OF_DAY);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, (hourOfDay >= 0 ? hourOfDay : currentHour), (minute >= 0 ? minute : currentMinute), DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        // Stored before the callback, since the listener reads the result through getHourOfDay and
        // getMinute.
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        getListener().onDialogPositiveClick(this);
    }

    /**
     * Preselects the time given as hhmm. The dialog is created later, so values set right after
     * show() still reach onCreateDialog.
     */
    public void show(FragmentManager supportFragmentManager, String tag, String hhmm) {

        super.show(supportFragmentManager, tag);
        if (!TextUtils.isEmpty(hhmm)) {
            Matcher parserForTime = TimedCallManager.PATTERN_HH_MM.matcher(hhmm);
            // A missing match or an unparseable group leaves the previous value in place.
            if (parserForTime.find()) {
                try {
                    this.hourOfDay = Integer.parseInt(parserForTime.group(1));
                } catch (IllegalStateException | NumberFormatException e) {
                }
                try {
                    this.minute = Integer.parseInt(parserForTime.group(2));
                } catch (IllegalStateException | NumberFormatException e) {
                }
            }
        }
    }
}
