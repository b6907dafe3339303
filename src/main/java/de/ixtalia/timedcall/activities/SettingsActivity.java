/*
 * Shows the app's preference screen from R.xml.preferences under an action bar with up navigation,
 * and fills the build version, contact and more-apps entries each time the activity starts.
 * Pressing home goes back to TimedCallActivity. The AdRemoveable callbacks switch the
 * "buyProVersion" entry between two states: disabled with the bought summary, or enabled and
 * opening IabBuyActivity. Each resume also calls TimedCallManager.getHelper with this activity.
 */
package de.ixtalia.timedcall.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import de.ixtalia.timedcall.R;
import de.ixtalia.timedcall.TimedCallManager;

/**
 * 
 * represents the settings.
 * 
 */
public class SettingsActivity extends SherlockPreferenceActivity implements
        AdRemoveable {

    /**
     * Hands back this activity itself, so AdRemoveable callers get an Activity to work with.
     */
    @Override
    public Activity getFragmentActivity() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences must be inflated here because every later findPreference lookup depends
        // on the keys this XML defines.
        addPreferencesFromResource(R.xml.preferences);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        actionBar.setTitle(R.string.title_menu_settings);
        actionBar.setIcon(android.R.drawable.ic_menu_preferences);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored, so only the home item counts as handled.
        super.onOptionsItemSelected(item);

        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, TimedCallActivity.class);
                // With CLEAR_TOP, if TimedCallActivity is already in the task, the activities
                // above it (this one included) are removed instead of another copy being stacked
                // on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                handled = true;
                break;
            default:
                handled = false;
        }
        return handled;
    }

    @Override
    public void removeAd() {
        // Disables the purchase entry and shows the bought summary; any intent set earlier by
        // showAd stays attached but cannot fire while the entry is disabled.
        Preference pref = findPreference("buyProVersion");
        pref.setEnabled(false);
        pref.setSummary(R.string.buyProVersion_summary_bought);
    }

    @Override
    public void showAd() {
        Preference pref = findPreference("buyProVersion");
        // Tapping the re-enabled entry starts the in-app purchase screen.
        Intent intent = new Intent(this, IabBuyActivity.class);
        pref.setIntent(intent);
        pref.setEnabled(true);
    }

    private void changeBuildVersionPreference() {
        Preference buildVersion = findPreference("buildVersion");
        // The package name comes from a ComponentName for this class; flags 0 ask only for basic
        // package info, which includes versionName.
        ComponentName comp = new ComponentName(this, this.getClass());
        try {
            // If the package lookup fails, the exception is swallowed and the summary keeps
            // whatever the XML defined.
            PackageInfo pinfo = getPackageManager().getPackageInfo(
                    comp.getPackageName(), 0);
            buildVersion.setSummary(pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    private void changeContactDeveloperPreference() {
        Preference pref = findPreference("contactDeveloper");
        // TimedCallManager builds the e-mail intent, and tapping the entry fires it.
        Intent sendEmail2DevIntent = TimedCallManager.getInstance()
                .getSendEmail2DevIntent(this);

        pref.setIntent(sendEmail2DevIntent);
    }

    private void changeMoreAppsPreference() {
        Preference pref = findPreference("moreAppsFromIxtalia");
        // Tapping opens the URL held in the searchIxtaliaMarketLink string with ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.searchIxtaliaMarketLink)));
        pref.setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called for its side effect; the returned value is discarded.
        TimedCallManager.getInstance().getHelper(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, after onCreate has inflated the preferences, so these three entries
        // are refreshed whenever the screen becomes visible again.
        changeBuildVersionPreference();
        changeMoreAppsPreference();
        changeContactDeveloperPreference();
    }
}
