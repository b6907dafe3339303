// Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads), which no registry serves
// here. It loads nothing from the network: loadAd shows a plain placeholder banner with the word
// "Ad". destroy ends further loading; the placeholder already shown stays.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * This stub extends TextView, unlike the library's AdView, which is a ViewGroup that holds the
 * loaded ad.
 */
public class AdView extends TextView {

    private String adUnitId;
    private AdSize adSize;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Throws IllegalStateException when the ad unit id or the size is missing.
     */
    public void loadAd(AdRequest adRequest) {
        if (adUnitId == null || adSize == null) {
            throw new IllegalStateException("The ad unit id and the ad size must be set before loadAd.");
        }
        if (destroyed) {
            return;
        }
        setBackgroundColor(Color.rgb(0x33, 0x55, 0x99));
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setHeight(Math.round(adSize.heightDp * getResources().getDisplayMetrics().density));
        setText("Ad");
    }

    /** A placeholder has nothing to refresh, so there is nothing to pause. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
