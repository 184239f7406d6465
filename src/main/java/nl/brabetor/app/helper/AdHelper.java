package nl.brabetor.app.helper;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.List;

import nl.brabetor.app.R;
import nl.brabetor.app.application.App;

/**
 * Builds Ad Manager banners with the application context and starts loading them. The view is
 * returned at once; the ad fills it when it arrives.
 */
public class AdHelper {

    /**
     * A banner of the size with placeholder text behind it, visible until the ad covers it. A
     * failed load reaches the caller through the listener (onAdFailedToLoad).
     */
    public static AdManagerAdView createAdViewWithPlaceholderText(AdSize adSize, @StringRes int adUnitId, AdListener listener) {
        AdManagerAdView adView = createAdView(adUnitId);
        TextView placeholder = new TextView(App.context());
        placeholder.setText(R.string.ad_placeholder_text);
        placeholder.setGravity(Gravity.CENTER);
        adView.addView(placeholder, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        adView.setAdListener(listener);
        return load(adView, adSize);
    }

    public static AdManagerAdView loadAdViewWithMultipleAdSizes(List<AdSize> adSizes, @StringRes int adUnitId) {
        return load(createAdView(adUnitId), adSizes.toArray(new AdSize[0]));
    }

    private static AdManagerAdView createAdView(@StringRes int adUnitId) {
        AdManagerAdView adView = new AdManagerAdView(App.context());
        adView.setAdUnitId(App.context().getString(adUnitId));
        return adView;
    }

    private static AdManagerAdView load(AdManagerAdView adView, AdSize... adSizes) {
        adView.setAdSizes(adSizes);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }
}
