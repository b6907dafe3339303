package de.ixtalia.timedcall.ui.dialog;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import de.ixtalia.timedcall.ui.NoticeDialogListener;

/**
 * Base class which provides the functionality to alert dialogs. The
 * listener to this dialog could be fetched and used.
 * 
 */
public class AbstractNoticeableDialog extends DialogFragment {

	private static final String TAG = AbstractNoticeableDialog.class.getName();

	/**
	 * Null until onAttach has run, so subclasses must not call getListener before the dialog is
	 * attached.
	 */
	private NoticeDialogListener listener;

	public final NoticeDialogListener getListener() {
		return listener;
	}

	// Override the Fragment.onAttach() method to instantiate the
	// NoticeDialogListener
	@Override
	public void onAttach(Activity activity) {
		// The host activity itself is the listener. A host without NoticeDialogListener fails at
		// attach time, not at the first click.
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the NoticeDialogListener so we can send events to the
			// host
			listener = (NoticeDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			Log.e(TAG, activity.toString() + " must implement NoticeDialogListener");
			// Rethrown after logging so the mismatch stops the dialog instead of leaving the
			// listener null.
			throw e;
		}
	}

}
