// Stand-in for Google Mobile Ads (ad services are not rebuilt here and the SDK is not served): only what the app calls.
package com.google.android.gms.ads.nativead;

/** A native ad; the app only declares a field of this type. */
public abstract class NativeAd {
}
