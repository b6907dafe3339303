/*
 * Registers the next alarm for one job. onReceive reads the job id extra and loads that row. For
 * each resulting job that is active, it asks TimedCallManager.sendAlarm to set the next trigger.
 */
package de.ixtalia.timedcall.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import de.ixtalia.timedcall.TimedCallManager;
import de.ixtalia.timedcall.db.CallJobsContentProvider;
import de.ixtalia.timedcall.db.MySQLiteOpenHelper;
import de.ixtalia.timedcall.job.AbstractJob;

import org.acra.ACRA;
import org.acra.ErrorReporter;

/**
 * This broadcast receiver calculates the next trigger time for a call job.
 * 
 */
public class ScheduleNextJobBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = ScheduleNextJobBroadcastReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String id = intent.getStringExtra("extra.model.calljob.id");

		// A missing or empty id makes the receiver do nothing.
		if (!TextUtils.isEmpty(id)) {
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = null;

			try {
				cursor = resolver.query(CallJobsContentProvider.CONTENT_URI, MySQLiteOpenHelper.ALL_COLUMNS,
                        MySQLiteOpenHelper.COLUMN_ID + "=?",
						new String[] { id }, null);

				if (cursor.moveToFirst()) {
					do {
                        AbstractJob callJob = TimedCallManager.getInstance().cursorToCallJob(cursor);

						// Inactive jobs, and rows that cannot be turned into a job, get no new
						// alarm.
						if (callJob != null && callJob.isActive()) {
							// Correct Trigger time and add alarm
							Log.d(TAG, callJob.getName() + " realarmed");
							TimedCallManager.getInstance().sendAlarm(context, callJob);
						}
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				// Errors go to the crash reporter, so the broadcast finishes normally and the
				// finally block still closes the cursor.
				ErrorReporter errorReporter = ACRA.getErrorReporter();
				errorReporter.handleException(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
}
