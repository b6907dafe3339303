/*
 * Lets callers hide or show an activity's ad and reach that activity.
 */
package de.ixtalia.timedcall.activities;

import android.app.Activity;

public interface AdRemoveable {
    public void removeAd();
    public void showAd();
    public Activity getFragmentActivity();
}
