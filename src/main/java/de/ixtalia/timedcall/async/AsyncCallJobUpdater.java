/*
 * Writes one edited job back to CallJobsContentProvider by its id on a background thread. On the
 * UI thread it then restarts the job's schedule through TimedCallManager and finishes the calling
 * activity. Only the first argument is used.
 */
package de.ixtalia.timedcall.async;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.AsyncTask;
import android.provider.BaseColumns;

import de.ixtalia.timedcall.TimedCallManager;
import de.ixtalia.timedcall.db.CallJobsContentProvider;
import de.ixtalia.timedcall.job.AbstractJob;

/**
 * update the call job
 * 
 */
public class AsyncCallJobUpdater extends AsyncTask<AbstractJob, Void, AbstractJob> {

    private final Activity context;

    public AsyncCallJobUpdater(Activity context) {
        this.context = context;
    }

    @Override
    protected AbstractJob doInBackground(AbstractJob... callJobs) {
        AbstractJob callJob2Return = null;
        ContentResolver contentResolver = context.getContentResolver();
        // With no argument the result stays null, and onPostExecute still passes that null to
        // restart.
        if (callJobs != null && 0 < callJobs.length) {
            AbstractJob callJob = callJobs[0];
            // The job's id fills the "_id = ?" placeholder, so only that row gets the new values.
            contentResolver.update(CallJobsContentProvider.CONTENT_URI, callJob.getContentValues(),
                    BaseColumns._ID + " = ?", new String[]{callJob.getId()});
            callJob2Return = callJob;
        }
        return callJob2Return;
    }

    @Override
    protected void onPostExecute(AbstractJob callJob) {
        TimedCallManager.getInstance().restart(context, callJob);

        context.finish();
    }
}
