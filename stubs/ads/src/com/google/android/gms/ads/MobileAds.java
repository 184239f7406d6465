// Stand-in for Google Mobile Ads (ad services are not rebuilt here and the SDK is not served): only what the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Entry point of the Mobile Ads stand-in: there is no ad network to start, so initialisation completes at once. */
public class MobileAds {
    /** Reports completion on the main looper, as the SDK does once its adapters are ready. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {}));
    }
}
