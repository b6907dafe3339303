/*
 * Supplies one row per JobType for a picker, reusing ArrayAdapter's row inflation and only
 * restyling the typeText view.
 */
package de.ixtalia.timedcall.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.ixtalia.timedcall.R;
import de.ixtalia.timedcall.job.JobType;

/**
 * Rows of the job type picker: the type's text with its icon on the left.
 */
public class JobTypeArrayAdapter extends ArrayAdapter<JobType> {

    public JobTypeArrayAdapter(Context context, JobType[] objects) {

        // typeText is the TextView the base adapter fills from each item's toString.
        super(context, R.layout.single_text_row_layout, R.id.typeText, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = super.getView(position, convertView, parent);
        TextView typeText = (TextView) row.findViewById(R.id.typeText);
        JobType jobType = getItem(position);
        // The localized text replaces that toString text, and the icon goes in the left slot only.
        typeText.setText(jobType.getText(getContext()));
        typeText.setCompoundDrawablesWithIntrinsicBounds(jobType.getDrawableResourceId(), 0, 0, 0);
        return row;
    }
}
