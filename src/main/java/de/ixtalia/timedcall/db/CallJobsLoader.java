/*
 * Reads every row of the call jobs provider on a background thread and turns each into the job
 * class its type names, through TimedCallManager.cursorToCallJob.
 */
package de.ixtalia.timedcall.db;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import de.ixtalia.timedcall.TimedCallManager;
import de.ixtalia.timedcall.job.AbstractJob;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads all stored jobs in the background. An empty table gives an empty list, never null.
 */
public class CallJobsLoader extends AsyncTaskLoader<List<AbstractJob>> {

    public CallJobsLoader(Context context) {
        super(context);
    }

    @Override
    public List<AbstractJob> loadInBackground() {
        List<AbstractJob> jobs = new ArrayList<AbstractJob>();
        Cursor cursor = null;
        try {
            // All columns, no selection and no sort order, so rows arrive in the provider's
            // default order.
            cursor = getContext().getContentResolver().query(CallJobsContentProvider.CONTENT_URI,
                    MySQLiteOpenHelper.ALL_COLUMNS, null, null, null);
            while (cursor.moveToNext()) {
                jobs.add(TimedCallManager.getInstance().cursorToCallJob(cursor));
            }
        } finally {
            // The finally closes the cursor even when converting a row throws.
            TimedCallManager.getInstance().close(cursor);
        }
        return jobs;
    }

    /**
     * Loads anew on every start; onContentChanged reloads while started.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // Stopping cancels a running load; the next start loads again.
        cancelLoad();
    }
}
