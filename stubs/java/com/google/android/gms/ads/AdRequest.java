// Stand-in written for this project, replacing the Google Mobile Ads SDK
// (com.google.android.gms.ads), with only the members the app calls. There is no ad network
// here: every load reports failure.
package com.google.android.gms.ads;

/** An ad request; the test devices are accepted and ignored. */
public final class AdRequest {

    /** The code passed to onAdFailedToLoad when no ad network can be reached. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
