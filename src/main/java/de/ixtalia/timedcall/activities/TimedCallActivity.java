/*
 * Main screen: it sets the activity_main layout and a menu whose add-job item opens a dialog
 * listing the job types from TimedCallManager. Picking one starts CreateJobActivity with the
 * chosen JobType serialized under "extra.model.jobtype". All other menu items are reported as
 * unhandled.
 */
package de.ixtalia.timedcall.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.ixtalia.timedcall.R;
import de.ixtalia.timedcall.TimedCallManager;
import de.ixtalia.timedcall.job.JobType;
import de.ixtalia.timedcall.ui.adapter.JobTypeArrayAdapter;

/**
 * basic activity
 * 
 */
public class TimedCallActivity extends AbstractFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored; only the add-job item is reported as handled.
        super.onOptionsItemSelected(item);

        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_item_add_job:
                pickJobTypeAndStartCreateJobActivity();
                handled = true;
                break;
            default:
                handled = false;
        }
        return handled;
    }

    private void pickJobTypeAndStartCreateJobActivity() {
        // Declared final so the anonymous click listener can index into it with the clicked
        // position.
        final JobType[] items = TimedCallManager.getInstance().getJobTypes(this);

        JobTypeArrayAdapter adapter = new JobTypeArrayAdapter(this, items);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.pickJobType);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The clicked position indexes the same array the adapter was built from, so row 2
                // in the dialog maps to items[2].
                Bundle extras = new Bundle();
                extras.putSerializable("extra.model.jobtype",
                        items[item]);
                // The intent is built by TimedCallManager with the application context and carries
                // the extras bundle.
                startActivity(TimedCallManager.getInstance().getActivity(getApplicationContext(), CreateJobActivity.class,
                        extras));
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }
}
