/*
 * Inserts one job into CallJobsContentProvider off the main thread and stores the new row id on
 * the job object. On the UI thread it then asks TimedCallManager to send the alarm for that job
 * and finishes the calling activity. Only the first argument is used.
 */
package de.ixtalia.timedcall.async;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.os.AsyncTask;

import de.ixtalia.timedcall.TimedCallManager;
import de.ixtalia.timedcall.db.CallJobsContentProvider;
import de.ixtalia.timedcall.job.AbstractJob;

/**
 * 
 * create a call job
 * 
 */
public class AsyncCallJobCreater extends AsyncTask<AbstractJob, Void, AbstractJob> {

    private final Activity context;

    public AsyncCallJobCreater(Activity context) {
        this.context = context;
    }

    @Override
    protected AbstractJob doInBackground(AbstractJob... callJobs) {
        // Stays null when no job is passed; onPostExecute still passes that null to sendAlarm and
        // then finishes the activity.
        AbstractJob callJob2Return = null;
        ContentResolver contentResolver = context.getContentResolver();
        if (callJobs != null && 0 < callJobs.length) {
            AbstractJob callJob = callJobs[0];
            Uri insert = contentResolver.insert(CallJobsContentProvider.CONTENT_URI,
                    callJob.getContentValues());
            // parseId reads the last path segment of the returned URI, so a URI ending in /5 gives
            // 5, which is stored on the job as the string "5".
            long parseId = ContentUris.parseId(insert);
            callJob.setId(String.valueOf(parseId));

            callJob2Return = callJob;
        }
        return callJob2Return;
    }

    @Override
    protected void onPostExecute(AbstractJob callJob) {
        TimedCallManager.getInstance().sendAlarm(context, callJob);

        context.finish();
    }
}
