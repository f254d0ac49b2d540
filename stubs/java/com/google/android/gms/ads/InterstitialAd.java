// Stand-in for Google Mobile Ads, which is an ad service and not served here: only the members
// that the app calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. A load fills at once; show() closes the ad at once, telling the listener,
 * and leaves it unloaded until it is loaded again, as a shown interstitial is.
 */
public class InterstitialAd {
    private boolean loaded;
    private AdListener adListener = new AdListener() {
    };

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        // Loads at once here, while the real ad loads asynchronously.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        adListener.onAdClosed();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
