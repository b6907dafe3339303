// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads), which no registry serves
// here: a banner's height in dp.
package com.google.android.gms.ads;

public final class AdSize {

    /** Full width, 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
