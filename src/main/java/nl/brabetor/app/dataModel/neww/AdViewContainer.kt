/*
 * Wraps an AdManagerAdView as a FeedObject so a feed can hold ads.
 */
package nl.brabetor.app.dataModel.neww

import com.google.android.gms.ads.admanager.AdManagerAdView

data class AdViewContainer(val adView: AdManagerAdView) : FeedObject()
