/*
 * Fills a list with one row per job, showing its name, phone number, active flag, a type icon and
 * its next run time. Rows use the holder pattern: a new row is inflated and its child views are
 * looked up once, and recycled rows reuse the stored holder. The schedule date and its local
 * formatting come from the shared TimedCallManager instance, and setData replaces the whole
 * contents.
 */
package de.ixtalia.timedcall.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixtalia.timedcall.R;
import de.ixtalia.timedcall.TimedCallManager;
import de.ixtalia.timedcall.job.AbstractJob;

import java.util.Date;
import java.util.List;

public class CallJobsListAdapter extends ArrayAdapter<AbstractJob> {

	private final LayoutInflater mInflater;

	public CallJobsListAdapter(Context context) {
		super(context, R.layout.calljob_row_layout);
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Only fresh rows get a holder here; a recycled convertView already carries the holder set
		// on its creation.
		if (view == null) {
			view = mInflater.inflate(R.layout.calljob_row_layout, null);
			ViewHolder viewHolder = new ViewHolder();
			view.setTag(viewHolder);
			viewHolder.text = (TextView) view.findViewById(R.id.name);
			viewHolder.executionDate = (TextView) view.findViewById(R.id.executionDate);
			viewHolder.phonenumber = (TextView) view.findViewById(R.id.phonenumber);
			viewHolder.jobTypeImage = (ImageView) view.findViewById(R.id.imageJobType);
			viewHolder.checkbox = (CheckBox) view.findViewById(R.id.active);
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		AbstractJob callJob = getItem(position);
		Date nextJobScheduleDate = TimedCallManager.getInstance().getNextJobScheduleDate(callJob);
		holder.abstractJob = callJob;
		holder.text.setText(callJob.getName());
		// A scheduled date is shown in local format. With no date, an inactive job shows the
		// not-active string and an active one the fixed error text.
		if (nextJobScheduleDate != null) {
			holder.executionDate.setText(TimedCallManager.getInstance().convertLocal(nextJobScheduleDate));
		} else if (!callJob.isActive()) {
			holder.executionDate.setText(R.string.nextExecution_notActive);
		} else {
			holder.executionDate.setText("no valid date!");
		}
		holder.phonenumber.setText(callJob.getPhoneNumber());
		holder.checkbox.setChecked(callJob.isActive());
		holder.jobTypeImage.setImageDrawable(getContext().getResources().getDrawable(callJob.getJobType().getDrawableResourceId()));
		return view;
	}

	/**
	 * Null just clears the list; otherwise items are added in list order, replacing all earlier
	 * ones. ArrayAdapter notifies observers on clear and on each add unless notifyOnChange is
	 * turned off.
	 */
	public void setData(List<AbstractJob> data) {
		clear();
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				add(data.get(i));
			}
		}
	}

	/**
	 * Keeps a row's child views and its bound job, so a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		private TextView text;

		private TextView phonenumber;

		private TextView executionDate;

		private ImageView jobTypeImage;

		private CheckBox checkbox;

		private AbstractJob abstractJob;

		@Override
		public String toString() {
			return "ViewHolder [text=" + text + ", phonenumber=" + phonenumber + ", executionDate=" + executionDate + ", checkbox=" + checkbox + ", abstractJob="
					+ abstractJob + "]";
		}

	}
}
