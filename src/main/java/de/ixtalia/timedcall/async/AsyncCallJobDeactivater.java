/*
 * Flips the active flag of every given job and writes each one back by _ID through the content
 * provider on a background thread. On the UI thread it then restarts each job through
 * TimedCallManager and notifies the loader. Null or empty input yields an empty list, so nothing
 * is restarted, but the loader is still notified.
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
 * toggle the active state of the call jobs
 * 
 */
public class AsyncCallJobDeactivater extends AsyncTask<AbstractJob, Void, List<AbstractJob>> {

    private final Context context;
    private final Loader<?> contentLoader;

    public AsyncCallJobDeactivater(Context context, Loader<?> contentLoader) {
        this.context = context;
        this.contentLoader = contentLoader;
    }

    @Override
    protected List<AbstractJob> doInBackground(AbstractJob... callJobs) {
        List<AbstractJob> callJobs2Return = new ArrayList<AbstractJob>();
        ContentResolver contentResolver = context.getContentResolver();
        if (callJobs != null) {
            for (AbstractJob callJob : callJobs) {
                // The toggle changes the passed object itself, so callers holding it see the new
                // state; a job that was active becomes inactive, and that is the value
                // getContentValues writes.
                callJob.setActive(!callJob.isActive());
                contentResolver.update(CallJobsContentProvider.CONTENT_URI, callJob.getContentValues(),
                        BaseColumns._ID + " = ?", new String[]{callJob.getId()});

                callJobs2Return.add(callJob);
            }
        }
        return callJobs2Return;
    }

    @Override
    protected void onPostExecute(List<AbstractJob> callJobs) {
        for (AbstractJob abstractJob : callJobs) {
            TimedCallManager.getInstance().restart(context, abstractJob);
        }
        // Tells the loader its data changed so the job list reloads with the new active states.
        contentLoader.onContentChanged();
    }
}
