/*
 * Shared base for the app's Sherlock fragment activities. It inflates the main options menu and
 * routes the home, settings and contact-developer items. Through the AdRemoveable calls it hides
 * or shows the fragment with id fragmentAd. Ad changes are posted to a Handler, so each fragment
 * transaction runs in a later pass of the message loop rather than inside the caller. Every resume
 * hands this activity to the TimedCallManager singleton's getHelper.
 */
package de.ixtalia.timedcall.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdView;

import de.ixtalia.timedcall.R;
import de.ixtalia.timedcall.TimedCallManager;
import de.ixtalia.timedcall.fragments.AdFragment;

public abstract class AbstractFragmentActivity extends SherlockFragmentActivity implements AdRemoveable {

    private static final String TAG = AbstractFragmentActivity.class.getName();

    @Override
    public Activity getFragmentActivity() {
        return this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.menu_activity_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass handler runs first, but its return value is dropped. The result is true
        // only for the three items switched on here.
        boolean result = false;
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, TimedCallActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing TimedCallActivity in the task forward
                // and finishes the activities above it, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                result = true;
                break;
            case R.id.menu_item_settings:
                startActivity(TimedCallManager.getInstance().getActivity(getApplicationContext(), SettingsActivity.class, null));
                result = true;
                break;
            case R.id.menu_item_contact_dev:
                Intent sendEmail2Dev = TimedCallManager.getInstance().getSendEmail2DevIntent(this);
                startActivity(Intent.createChooser(sendEmail2Dev, getText(R.string.contact_dev_title)));
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void removeAd() {
        // The transaction is deferred to a posted Runnable. An IllegalStateException, which commit
        // throws once the activity state has been saved, is only logged and the ad stays as it
        // was.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                try {
                    Fragment fragment = fragmentManager.findFragmentById(R.id.fragmentAd);
                    if (fragment != null) {
                        // An AdFragment's AdView is destroyed before the fragment is hidden. A
                        // fragment of any other type is only hidden.
                        if (fragment instanceof AdFragment) {
                            AdFragment adFragment = (AdFragment) fragment;
                            AdView adView = adFragment.getAdView();
                            if(adView != null) {
                                adView.destroy();
                            }
                        }
                        transaction.hide(fragment);
                    }
                    // Commit also runs when no ad fragment exists, in which case the transaction
                    // is empty.
                    transaction.commit();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "removeAd(): ", e);
                }
            }
        });
    }

    @Override
    public void showAd() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                try {
                    Fragment fragment = fragmentManager.findFragmentById(R.id.fragmentAd);
                    if (fragment != null) {
                        if (transaction != null) {
                            transaction.show(fragment);
                        }
                    }
                    transaction.commit();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "showAd(): ", e);
                }
            }
        });
    }

    /**
     * Enables the up affordance so the home item reaches onOptionsItemSelected. An iconId of -1 or
     * less keeps the current icon.
     */
    protected void customizeActionBar(int titleId, int iconId) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(titleId);
        if (iconId > -1) {
            actionBar.setIcon(iconId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The returned helper is discarded here, so this call matters only for what getHelper does
        // with the activity it receives on each resume.
        TimedCallManager.getInstance().getHelper(this);
    }

}
