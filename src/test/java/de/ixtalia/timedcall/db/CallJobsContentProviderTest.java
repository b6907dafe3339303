/*
 * Tests the upgrade from a version-1 database. The test writes a calljobs table by hand into the
 * app's timedcall.db in the old schema, which has no end-call column, and stores one row.
 * Inserting a new job through the content provider is the first access after that. Loading
 * afterwards must return both rows: the old one with its values kept and an end-call delay of 0,
 * and the new one with its 30.
 */
package de.ixtalia.timedcall.db;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import de.ixtalia.timedcall.job.AbstractJob;
import de.ixtalia.timedcall.job.CallJob;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallJobsContentProviderTest {

    @Test
    public void versionOneDatabaseIsUpgradedAndKeepsItsRows() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("timedcall.db"), null);
        old.execSQL("create table calljobs (_id integer primary key autoincrement, name text not null, "
                + "phonenumber text not null, cronexpression text not null, message text null, "
                + "runonce boolean not null default 0, active integer, jobtype integer not null);");
        ContentValues row = new ContentValues();
        row.put("name", "Old");
        row.put("phonenumber", "123");
        row.put("cronexpression", "30 7 * * 1");
        row.put("active", 1);
        row.put("jobtype", 1);
        old.insert("calljobs", null, row);
        // Setting the user version to 1 marks the file as the old schema. Closing the file lets
        // the provider open that same file afterwards.
        old.setVersion(1);
        old.close();

        CallJob job = new CallJob("New", "456", "0 8 * * 2", false);
        job.setEndCallAfterSeconds(30);
        app.getContentResolver().insert(CallJobsContentProvider.CONTENT_URI, job.getContentValues());

        List<AbstractJob> jobs = new CallJobsLoader(app).loadInBackground();
        assertEquals(2, jobs.size());
        // jobs.get(0) is expected to be the migrated row. Its absent end-call value must read back
        // as 0, and its active value of 1 as true.
        CallJob kept = (CallJob) jobs.get(0);
        assertEquals("Old 123 30 7 * * 1 true 0", kept.getName() + " " + kept.getPhoneNumber() + " "
                + kept.getCronExpression() + " " + kept.isActive() + " " + kept.getEndCallAfterSeconds());
        assertEquals(30, ((CallJob) jobs.get(1)).getEndCallAfterSeconds());
    }
}
