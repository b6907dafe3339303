/*
 * Two callbacks through which a dialog fragment reports a positive or negative choice to its
 * listener.
 */
package de.ixtalia.timedcall.ui;

import android.support.v4.app.DialogFragment;

public interface NoticeDialogListener {

    public void onDialogPositiveClick(DialogFragment dialogFragment);

    public void onDialogNegativeClick(DialogFragment dialogFragment);

}
