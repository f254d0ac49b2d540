// Stand-in for Google Mobile Ads, which is an ad service and not served here: only the members
// that the app calls.
package com.google.android.gms.ads;

/**
 * Told of an ad's events; the app only listens for the close.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
