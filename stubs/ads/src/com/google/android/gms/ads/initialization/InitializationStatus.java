// Stand-in for Google Mobile Ads (ad services are not rebuilt here and the SDK is not served): only what the app calls.
package com.google.android.gms.ads.initialization;

/** What MobileAds.initialize hands to its listener; the app reads nothing from it. */
public interface InitializationStatus {
}
