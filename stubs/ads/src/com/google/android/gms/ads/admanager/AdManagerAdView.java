// Stand-in for Google Mobile Ads (ad services are not rebuilt here and the SDK is not served): only what the app calls.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

/**
 * An Ad Manager banner. Loading an ad puts a plain grey "Ad" box of the first ad size on top of the view's
 * other children (an app's own placeholder stays behind it) and reports onAdLoaded; without an ad unit id the load fails with ERROR_CODE_INVALID_REQUEST, as in the SDK.
 * Listener calls arrive on the main looper.
 */
public class AdManagerAdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdSize[] adSizes = new AdSize[0];
    private String adUnitId;
    private AdListener adListener;
    private TextView ad;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    private AdSize getAdSize() {
        return adSizes.length == 0 ? null : adSizes[0];
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (TextUtils.isEmpty(adUnitId) || getAdSize() == null) {
            LoadAdError error = new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                    TextUtils.isEmpty(adUnitId) ? "Missing ad unit ID" : "Missing ad size");
            mainHandler.post(() -> { if (adListener != null) adListener.onAdFailedToLoad(error); });
            return;
        }
        removeView(ad);
        float density = getResources().getDisplayMetrics().density;
        ad = new TextView(getContext());
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.DKGRAY);
        ad.setBackgroundColor(Color.LTGRAY);
        addView(ad, new LayoutParams(Math.round(getAdSize().getWidth() * density),
                Math.round(getAdSize().getHeight() * density), Gravity.CENTER));
        mainHandler.post(() -> { if (adListener != null) adListener.onAdLoaded(); });
    }

    /** Drops the ad and stops reporting events. */
    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        adListener = null;
        removeView(ad);
        ad = null;
    }
}
