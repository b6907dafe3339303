/*
 * Ends the current call through TelecomManager when its broadcast arrives; any exception goes to
 * ACRA's error reporter instead of escaping the receiver.
 */
package de.ixtalia.timedcall.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.util.Log;

import org.acra.ACRA;

/**
 * This broadcast receiver ends the ongoing call, when a call job's hang-up alarm fires.
 * 
 */
public class EndCallBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = EndCallBroadcastReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive(context, intent): End call");
		try {
			TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
			// TelecomManager.endCall exists from API 28 on.
			telecomManager.endCall();
		} catch (Exception e) {
			// A refused permission is reported, not thrown.
			ACRA.getErrorReporter().handleException(e);
		}
	}
}
