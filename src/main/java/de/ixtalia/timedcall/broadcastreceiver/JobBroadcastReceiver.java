/*
 * Runs a stored job when its alarm broadcast arrives. onReceive reads the job id from the intent
 * and loads the matching row through the content resolver. TimedCallManager turns that row into a
 * job. The job runs if it is active, or if the intent asks for a one-off run. While it runs, a
 * partial wake lock is held, the optional notification is shown and the job executes. Jobs flagged
 * run-once are then written back as inactive and their alarm is cancelled.
 */
package de.ixtalia.timedcall.broadcastreceiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;
import android.util.Log;

import de.ixtalia.timedcall.TimedCallManager;
import de.ixtalia.timedcall.db.CallJobsContentProvider;
import de.ixtalia.timedcall.db.MySQLiteOpenHelper;
import de.ixtalia.timedcall.job.AbstractJob;

import org.acra.ACRA;
import org.acra.ErrorReporter;

/**
 * This broadcast receiver executes the call job.
 * 
 */
public class JobBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = JobBroadcastReceiver.class.getName();

	@SuppressLint("Wakelock")
    @Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive(context, intent): Execute next Job");
		
		String id = intent.getStringExtra("extra.model.calljob.id");
		// Defaults to false, so only active jobs run unless the sender asks for a one-off run,
		// which also lets an inactive job run.
		boolean isRunOnce = intent.getBooleanExtra("extra.runonce", false);

		if (!TextUtils.isEmpty(id)) {
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = null;
			WakeLock wakeLock = null;

			try {
				cursor = resolver.query(CallJobsContentProvider.CONTENT_URI, MySQLiteOpenHelper.ALL_COLUMNS,
						MySQLiteOpenHelper.COLUMN_ID + "=?", new String[] { id }, null);

				if (cursor.moveToFirst()) {
					do {
						AbstractJob callJob = TimedCallManager.getInstance().cursorToCallJob(cursor);

						if (callJob != null && (callJob.isActive() || isRunOnce)) {
							// Acquire wakelock
							PowerManager powerMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
							wakeLock = powerMgr.newWakeLock(
									PowerManager.PARTIAL_WAKE_LOCK, TAG);
							// No timeout is given; the finally block releases the lock once
							// execution and any deactivation are done.
							wakeLock.acquire();
							
							// Show Notification
							notify(context, callJob);
							
							// Do the call job
							callJob.execute(context);

							// Deactivate "Run Once"-jobs
							if (callJob.isRunOnce()) {
								callJob.setActive(false);
								// Saving the inactive flag keeps later broadcasts from running the
								// job again; the cancel below removes its registered trigger.
								resolver.update(CallJobsContentProvider.CONTENT_URI, callJob.getContentValues(),
										MySQLiteOpenHelper.COLUMN_ID + "=?",
										new String[] { id });
								// Deactivate alarm
								TimedCallManager.getInstance().cancelAlarm(
										context, callJob);
							}
						}
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				// Any failure, from the query, the conversion or the job itself, goes to the crash
				// reporter instead of escaping onReceive.
				ErrorReporter errorReporter = ACRA.getErrorReporter();
				errorReporter.handleException(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				// Release wakelock
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
			}
		}
	}

	/**
	 * Show Notification if notifications are enabled.
	 */
    private void notify(Context context, AbstractJob callJob) {
        if(TimedCallManager.getInstance().isNotificationEnabled(context)) {
            TimedCallManager.getInstance().showNotification(context, callJob);
        }
    }
}
