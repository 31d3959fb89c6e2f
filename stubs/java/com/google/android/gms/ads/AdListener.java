// Stand-in written for this project, replacing the Google Mobile Ads SDK
// (com.google.android.gms.ads), with only the members the app calls. There is no ad network
// here: every load reports failure.
package com.google.android.gms.ads;

/** Ad events; override the ones needed. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
