// Stand-in written for this project, replacing the Google Mobile Ads SDK
// (com.google.android.gms.ads), with only the members the app calls. There is no ad network
// here: every load reports failure.
package com.google.android.gms.ads;

/** A banner size; only the screen-wide SMART_BANNER is used. */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
