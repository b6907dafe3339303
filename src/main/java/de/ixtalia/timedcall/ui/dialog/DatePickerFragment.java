/*
 * Shows a date picker and keeps the last chosen date in year, month and day. show may preselect a
 * date given as locale text, onCreateDialog opens the picker there or at today, and onDateSet
 * stores the choice before telling the listener, which then reads the getters.
 */
package de.ixtalia.timedcall.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.DatePicker;

import de.ixtalia.timedcall.TimedCallManager;

import java.util.Calendar;
import java.util.Date;

/**
 * DialogFragment to choose a date.
 */
public class DatePickerFragment extends AbstractNoticeableDialog implements DatePickerDialog.OnDateSetListener {

    /**
     * Year 0 means no date was given, then the dialog opens at today.
     */
    private int year;

    /**
     * 0 to 11, as in Calendar.
     */
    private int month;

    private int day;

    public final int getDay() {

        return day;
    }

    public final int getMonth() {

        return month;
    }

    public final int getYear() {

        return year;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Calendar c = Calendar.getInstance();
        // A parsed date always sets a year above 0, so any preselection wins over today.
        if (year > 0) {
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }
        // Calendar's month is 0-based like the picker's, so the values pass straight through.
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        // Stored before the callback, since the listener reads the result through the getters.
        this.year = year;
        this.month = month;
        this.day = day;
        getListener().onDialogPositiveClick(this);
    }

    /**
     * Preselects the given date (the locale format of TimedCallManager.parseLocaleDate). The
     * dialog is created later, so values set right after show() still reach onCreateDialog.
     */
    public void show(FragmentManager supportFragmentManager, String tag, String date) {

        super.show(supportFragmentManager, tag);
        if (!TextUtils.isEmpty(date)) {
            // Text parseLocaleDate cannot read leaves the fields as they were, so the picker opens
            // at the previous choice or at today.
            Date parsed = TimedCallManager.parseLocaleDate(date);
            if (parsed != null) {
                Calendar c = Calendar.getInstance();
                c.setTime(parsed);
                // Example: a parsed date in March stores month 2.
                this.year = c.get(Calendar.YEAR);
                this.month = c.get(Calendar.MONTH);
                this.day = c.get(Calendar.DAY_OF_MONTH);
            }
        }
    }
}
