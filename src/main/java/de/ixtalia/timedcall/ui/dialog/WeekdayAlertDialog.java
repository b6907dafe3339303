/*
 * Lets the user tick weekdays in a multi-choice alert and reports OK or Cancel to the listener.
 * show stores the weekdays to preselect, onCreateDialog turns them into the checked array that the
 * click listener keeps current, and getSelectedItems reads that array back as weekday numbers.
 */
package de.ixtalia.timedcall.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import de.ixtalia.timedcall.R;

import java.util.ArrayList;
import java.util.List;

/**
 * DialogFragment to choose weekdays. Item i of R.array.weekdays (Sunday first) is cron weekday i.
 */
public class WeekdayAlertDialog extends AbstractNoticeableDialog {

    /**
     * The weekdays checked when the dialog opens; null means none.
     */
    private List<Integer> preselectedWeekdays;

    /**
     * One flag per entry of R.array.weekdays, made in onCreateDialog; getSelectedItems needs that
     * to have run.
     */
    private boolean[] checkedItems;

    /**
     * Returns a new list of the checked weekdays in ascending order.
     */
    public List<Integer> getSelectedItems() {

        List<Integer> selectedItems = new ArrayList<Integer>();
        for (int i = 0; i < checkedItems.length; i++) {
            if (checkedItems[i]) {
                // Example: flags checked at 1, 3 and 5 give [1, 3, 5]; nothing checked gives an
                // empty list.
                selectedItems.add(i);
            }
        }
        return selectedItems;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Built anew with each dialog, so ticks from an earlier dialog are dropped and only
        // preselectedWeekdays count.
        checkedItems = new boolean[getResources().getStringArray(R.array.weekdays).length];
        if (preselectedWeekdays != null) {
            for (Integer weekday : preselectedWeekdays) {
                // Each preselected weekday must be an index of the array, from 0 up to its length
                // minus one.
                checkedItems[weekday] = true;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.selectWeekdays)
                .setMultiChoiceItems(R.array.weekdays, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // The builder shows this same array; each tick updates it, so
                        // getSelectedItems sees the latest state even before OK.
                        checkedItems[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getListener().onDialogPositiveClick(WeekdayAlertDialog.this);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getListener().onDialogNegativeClick(WeekdayAlertDialog.this);
                    }
                });
        return builder.create();
    }

    /**
     * Preselects the given weekdays. The dialog is created later, so they still reach
     * onCreateDialog.
     */
    public void show(FragmentManager supportFragmentManager, String tag, List<Integer> weekdays) {

        super.show(supportFragmentManager, tag);
        this.preselectedWeekdays = weekdays;
    }
}
