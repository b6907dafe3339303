/*
 * Builds and shows a plain message alert in one call; the context needs to be an activity for the
 * window to show.
 */
package de.ixtalia.timedcall.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shared dialog helpers.
 */
public class DialogUtils {

    /**
     * Shows the message in an alert with an OK button that closes it.
     */
    public static void showAlertDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null listener is enough: the button dismisses the dialog by itself.
        builder.setMessage(message).setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }
}
