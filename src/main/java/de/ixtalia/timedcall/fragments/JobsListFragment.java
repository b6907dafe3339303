/*
 * Shows the stored call jobs in a multi-select list and drives a contextual action bar over the
 * checked rows. A loader with id 1 supplies the job list. It loads again when a content observer
 * on the job provider's URI fires, and on every resume. Tapping rows starts the action mode and
 * updates its title and menu. Each action reads the checked rows through getSelectedJobs, and then
 * the mode is finished, which clears the checks.
 */
package de.ixtalia.timedcall.fragments;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.ixtalia.timedcall.R;
import de.ixtalia.timedcall.TimedCallManager;
import de.ixtalia.timedcall.activities.CreateJobActivity;
import de.ixtalia.timedcall.async.AsyncCallJobDeactivater;
import de.ixtalia.timedcall.async.AsyncCallJobDeleter;
import de.ixtalia.timedcall.db.CallJobsContentProvider;
import de.ixtalia.timedcall.db.CallJobsLoader;
import de.ixtalia.timedcall.job.AbstractJob;
import de.ixtalia.timedcall.ui.adapter.CallJobsListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own loader callback, so the loader manager calls back into this fragment when the
 * job list loader is created, finishes loading or is reset.
 */
public class JobsListFragment extends SherlockListFragment implements
		LoaderManager.LoaderCallbacks<List<AbstractJob>> {

	final private static String TAG = JobsListFragment.class.getName();
	/**
	 * One id is used both to look up an existing loader and to init it; onCreateLoader does not
	 * check the id it gets.
	 */
	private final static int LOADER_ID = 1;

	// This is the Adapter being used to display the list's data.
	private CallJobsListAdapter callJobsListAdapter;

	/**
	 * Non-null only while the contextual bar is shown: the row click handler starts a mode when
	 * this is null, and onDestroyActionMode sets it back to null.
	 */
	protected ActionMode mActionMode;

	/**
	 * The loader returned by initLoader, kept so onResume can force a reload and the deactivate
	 * and delete tasks can be given it.
	 */
	private Loader<List<AbstractJob>> initLoader;

	/**
	 * Registered when the loader is created and unregistered when it is reset.
	 */
	private ContentObserver myObserver;

	/**
	 * The callback received when the user "executes" the currently displayed
	 * contextual action mode.
	 */
	private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.menu_contextual_actions, menu);
			return true;
		}

		// Called each time the action mode is shown. Always called after
		// onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// The menu is not changed here; the edit item's visibility is set from the row click
			// handler instead.
			return false; // Return false if nothing is done
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Each action reads the checked rows itself, so it has to run before mode.finish below
			// clears them.
			switch (item.getItemId()) {
			case R.id.cab_action_edit:
				editJob();
				break;
			case R.id.cab_action_delete:
				deleteJobs();
				break;
			case R.id.cab_action_revert:
				changeState();
				break;
			case R.id.cab_action_runnow:
				runJob();
				break;
			default:
				break;
			}

			// Finishing the mode calls onDestroyActionMode, which unchecks every row, so any
			// action that completes later, such as a confirmed delete, must copy the selection
			// first.
			mode.finish(); // Action picked, so close the CAB
			return true;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mActionMode = null;
			// Unchecks all rows so the next tap starts a fresh selection; requestLayout redraws
			// the rows without their checked state.
			getListView().clearChoices();
			getListView().requestLayout();
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// We have a menu item to show in action bar.
		setHasOptionsMenu(true);

		// Create an empty adapter we will use to display the loaded data.
		callJobsListAdapter = new CallJobsListAdapter(getSherlockActivity());
		setListAdapter(callJobsListAdapter);

		// Start out with a progress indicator.
		setListShown(false);

		// Prepare the loader. Either re-connect with an existing one,
		// or start a new one.
		Log.i(TAG, "+++ Calling initLoader()! +++");
		// Looked up only to log whether a loader with this id already exists and will be reused,
		// or a new one will come from onCreateLoader.
		final Loader<Object> loader = getLoaderManager().getLoader(LOADER_ID);

		if (loader == null) {
			Log.i(TAG, "+++ Initializing the new Loader... +++");
		} else {
			Log.i(TAG, "+++ Reconnecting with existing Loader (id '"
					+ LOADER_ID + "')... +++");
		}

		// initLoader returns the existing loader when one has this id, otherwise it calls
		// onCreateLoader; either way the result is kept for later reloads.
		initLoader = getLoaderManager().initLoader(LOADER_ID, null, this);

	}

	@Override
	public Loader<List<AbstractJob>> onCreateLoader(int id, Bundle args) {
		Log.i(TAG, "+++ onCreateLoader() called! +++");
		final Loader<List<AbstractJob>> loader = new CallJobsLoader(
				getActivity());

		final ContentResolver contentResolver = getSherlockActivity()
				.getContentResolver();

		// The Handler is bound to the thread running onCreateLoader, so onChange is delivered
		// there; each change marks the loader's content as changed, which makes a started loader
		// load again.
		myObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				loader.onContentChanged();
			}
		};

		// With false, only notifications for this exact provider URI trigger the observer, not
		// those for URIs below it.
		contentResolver.registerContentObserver(
				CallJobsContentProvider.CONTENT_URI, false, myObserver);

		return loader;
	}

	@Override
	public void onLoaderReset(Loader<List<AbstractJob>> data) {
		Log.i(TAG, "+++ onLoadReset() called! +++");
		// The old results may no longer be used after a reset, so the list is emptied, and the
		// observer from onCreateLoader is removed so it stops triggering reloads.
		callJobsListAdapter.setData(null);
		data.getContext().getContentResolver().unregisterContentObserver(myObserver);
	}

	@Override
	public void onLoadFinished(Loader<List<AbstractJob>> loader,
			List<AbstractJob> data) {
		Log.i(TAG, "+++ onLoadFinished() called! +++");
		callJobsListAdapter.setData(data);

		// The list is animated in only while the fragment is resumed; before that it appears at
		// once.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
		final TextView hint = (TextView) getSherlockActivity().findViewById(
				R.id.hint_create_job);
		// The create-job hint shows only when the loaded list is empty; it is found in the
		// activity's layout, not the fragment's.
		hint.setVisibility(data.isEmpty() ? TextView.VISIBLE : TextView.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks the loader content as changed on every resume, forcing a reload so that jobs
		// changed while the screen was away are shown.
		initLoader.onContentChanged();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final ListView listView = getListView();
		// Multiple choice lets the list track several checked rows, which getSelectedJobs reads
		// back.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The list toggles the tapped row's checked state before this listener runs, so
				// the count below already includes this tap.
				if (mActionMode == null) {
					mActionMode = getSherlockActivity().startActionMode(
							mActionModeCallback);
				}

				// Example: with rows 0 and 2 checked the count is 2, the title shows 2 and edit is
				// hidden; unchecking the last row gives 0 and closes the bar.
				final int checkedCount = getSelectedJobs().size();

				if (checkedCount == 0) {
					mActionMode.finish();
				} else {
					mActionMode.setTitle(String.valueOf(checkedCount));
					// Edit is offered only while exactly one row is checked.
					mActionMode.getMenu().findItem(R.id.cab_action_edit)
							.setVisible(checkedCount < 2);
				}
			}

		});

	}

	/**
	 * Walks every adapter position and keeps the checked ones, so jobs come back in list order;
	 * positions missing from the sparse array count as unchecked. Example: with three rows and
	 * positions 0 and 2 checked, the result holds items 0 and 2.
	 */
	private List<AbstractJob> getSelectedJobs() {
		final SparseBooleanArray checkedItemPositions = getListView()
				.getCheckedItemPositions();

		Log.d(TAG, "show(): " + checkedItemPositions);

		final List<AbstractJob> abstractJobs = new ArrayList<AbstractJob>();

		final ListAdapter adapter = getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (checkedItemPositions.get(i)) {
				final AbstractJob item = (AbstractJob) adapter.getItem(i);
				abstractJobs.add(item);
			}
		}

		Log.d(TAG, "show(): " + abstractJobs);

		return abstractJobs;
	}

	/**
	 * Array form of the selection, passed as the argument list to the async tasks' execute call.
	 */
	private AbstractJob[] getSelectedJobsAsArray() {
		final List<AbstractJob> abstractJobs = getSelectedJobs();
		return abstractJobs.toArray(new AbstractJob[abstractJobs.size()]);
	}

	/**
	 * Passes the checked jobs and the list's loader to an AsyncCallJobDeactivater and starts it.
	 */
	protected void changeState() {

		new AsyncCallJobDeactivater(getSherlockActivity(), initLoader)
				.execute(getSelectedJobsAsArray());
	}

	protected void deleteJobs() {
		// Copied before the dialog opens, because the action mode finishes as soon as this method
		// returns and clears the checked rows; the OK handler works on this copy.
		final AbstractJob[] selectedJobsAsArray = getSelectedJobsAsArray();

		final SherlockFragmentActivity sherlockActivity = getSherlockActivity();

		AlertDialog.Builder builder = new AlertDialog.Builder(sherlockActivity);
		builder.setMessage(R.string.alert_deleteCallJob).setTitle(
				R.string.title_delete);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						new AsyncCallJobDeleter(sherlockActivity, initLoader)
								.execute(selectedJobsAsArray);
					}
				});
		// Cancel only closes the dialog; nothing is deleted.
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
					}
				});
		// Create the AlertDialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	protected void editJob() {
		final List<AbstractJob> abstractJobs = getSelectedJobs();
		// Nothing happens unless exactly one job is checked; that job goes into a bundle that
		// TimedCallManager builds into the start request for CreateJobActivity.
		if (abstractJobs.size() == 1) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("extra.model.calljob",
					abstractJobs.iterator().next());

			final SherlockFragmentActivity sa = getSherlockActivity();
			sa.startActivity(TimedCallManager.getInstance().getActivity(sa,
					CreateJobActivity.class, bundle));
		}

	}

	protected void runJob() {
		final List<AbstractJob> abstractJobs = getSelectedJobs();
		// Running several jobs needs confirmation first; once confirmed, each job is run once in
		// list order.
		if (abstractJobs.size() > 1) {
			final SherlockFragmentActivity sherlockActivity = getSherlockActivity();

			AlertDialog.Builder builder = new AlertDialog.Builder(sherlockActivity);
			builder.setMessage(R.string.alert_runAllCallJob).setTitle(
					R.string.title_runonce);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							for (AbstractJob abstractJob : abstractJobs) {
								TimedCallManager.getInstance().runOnce(
										sherlockActivity, abstractJob);
							}
						}
					});
			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
						}
					});
			// Create the AlertDialog
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			// A single checked job runs at once, without a dialog.
			TimedCallManager.getInstance().runOnce(getSherlockActivity(),
					abstractJobs.iterator().next());
		}
	}
}
