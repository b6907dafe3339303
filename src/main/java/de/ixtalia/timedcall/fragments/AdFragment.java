/*
 * Hosts a banner ad for the activity. onCreateView only inflates the fragment layout; the ad is
 * built when showAd is called. showAd looks up the activity's ad container, adds a smart-banner
 * AdView to it and loads a request that carries the configured test devices and keywords. The
 * pause, resume and destroy callbacks forward to that view once it exists.
 */
package de.ixtalia.timedcall.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import de.ixtalia.timedcall.R;
import de.ixtalia.timedcall.TimedCallManager;
import de.ixtalia.timedcall.activities.AdRemoveable;

import org.acra.ACRA;
import org.acra.ErrorReporter;

public class AdFragment extends SherlockFragment implements AdRemoveable {
  private AdView adView;

  public final AdView getAdView() {
    return adView;
  }

  @Override
  public Activity getFragmentActivity() {
    return getSherlockActivity();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Make sure the helper is instantiated for this fragment
    TimedCallManager.getInstance().getHelper(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_ad, container, false);

    return view;
  }

  @Override
  public void onDestroy() {
    // adView stays null until showAd finds the container, so every lifecycle forward checks it
    // first.
    if (adView != null) {
      adView.destroy();
    }
    super.onDestroy();
  }

  @Override
  public void onPause() {
    if (adView != null) {
      adView.pause();
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (adView != null) {
      adView.resume();
    }
  }

  @Override
  public void removeAd() {
  }

  /**
   * The activity's view hierarchy must already contain adLayout, so call this after the layout is
   * attached; if the container is missing, nothing is created.
   */
  @Override
  public void showAd() {
    // Find the ad layout
    LinearLayout layout = (LinearLayout) getSherlockActivity().findViewById(R.id.adLayout);
    // Inject an ad
    if (layout != null) {
      // Create it
      adView = new AdView(getSherlockActivity());
      adView.setAdUnitId(getString(R.string.key_admob_id));
      // Set the ad size
      adView.setAdSize(AdSize.SMART_BANNER);
      // Add it to the layout
      layout.addView(adView);

      // Create an ad request
      AdRequest.Builder builder = new AdRequest.Builder();

      // Add test devices
      for (String testdevice : getResources().getStringArray(R.array.ad_testdevices)) {
        // Devices listed in the resource array receive test ads instead of live ones.
        builder.addTestDevice(testdevice);
      }

      // Add keywords
      for (String keyword : getResources().getStringArray(R.array.ad_keywords)) {
        builder.addKeyword(keyword);
      }

      AdRequest adRequest = builder.build();

      // Start loading the ad
      try {
        // Load errors go to the crash reporter, so a failing ad does not break the screen.
        adView.loadAd(adRequest);
      } catch (Exception e) {
        ErrorReporter errorReporter = ACRA.getErrorReporter();
        errorReporter.handleException(e);
      }
    }
  }
}
