// Stand-in for Google Mobile Ads (ad services are not rebuilt here and the SDK is not served): only what the app calls.
package com.google.android.gms.ads;

/** Ad events, delivered on the main looper. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
