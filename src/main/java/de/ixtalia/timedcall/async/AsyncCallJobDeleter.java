/*
 * Deletes the row of each given job by _ID on a background thread. On the UI thread it then
 * cancels each job's alarm through TimedCallManager and tells the loader its content changed. Null
 * input gives an empty list: no alarms are cancelled, but the loader is still notified.
 */
package de.ixtalia.timedcall.async;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.support.v4.content.Loader;

import de.ixtalia.timedcall.TimedCallManager;
import de.ixtalia.timedcall.db.CallJobsContentProvider;
import de.ixtalia.timedcall.job.AbstractJob;

import java.util.ArrayList;
import java.util.List;

/**
 * delete the call job
 * 
 */
public class AsyncCallJobDeleter extends AsyncTask<AbstractJob, Void, List<AbstractJob>> {

    private final Context context;
    private final Loader<?> contentLoader;

    public AsyncCallJobDeleter(Context context, Loader<?> contentLoader) {
        this.context = context;
        this.contentLoader = contentLoader;
    }

    @Override
    protected List<AbstractJob> doInBackground(AbstractJob... callJobs) {
        List<AbstractJob> callJobs2Return = new ArrayList<AbstractJob>();
        ContentResolver contentResolver = context.getContentResolver();
        if (callJobs != null) {
            for (AbstractJob callJob : callJobs) {
                callJob.setActive(!callJob.isActive());
                // One delete per job, matched by its id; if no row has that id, nothing is removed
                // and the job is still returned.
                contentResolver.delete(CallJobsContentProvider.CONTENT_URI, BaseColumns._ID
                        + " = ?", new String[]{callJob.getId()});
                callJobs2Return.add(callJob);
            }
        }
        return callJobs2Return;
    }

    @Override
    protected void onPostExecute(List<AbstractJob> callJobs) {
        for (AbstractJob abstractJob : callJobs) {
            // Alarms are cancelled only after the background deletes have finished, one job at a
            // time.
            TimedCallManager.getInstance().cancelAlarm(context, abstractJob);
        }
        // Signals the loader so the list drops the deleted jobs.
        contentLoader.onContentChanged();
    }

}
