/*
 * Loads a promotional banner into an ImageView and wires up what happens when the banner is shown
 * and clicked. getPromotionInfo fetches the promotion, then Picasso loads its image. Only after
 * the image loads, and only when a callback is given, does it send an impression event, report the
 * load, and attach a click listener. Each click builds a navigation Intent from the promotion link
 * for the callback and sends a click event. Both tracking calls send a JSON body with PUT and are
 * skipped when the promotion has no name.
 */
package nl.brabetor.app.promotion;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import nl.brabetor.app.RealmRuntime;
import nl.brabetor.app.activity.WebViewActivity;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.Tag;
import nl.brabetor.app.flyer.FlyerActivity;
import nl.brabetor.app.helper.ActivityModes;
import nl.brabetor.app.manager.imageLoad.ImageData;
import nl.brabetor.app.network.SimpleNetCallback;
import nl.brabetor.app.network.manager.Api;
import nl.brabetor.app.network.manager.NetworkManager;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PromotionHandler {

    /**
     * The caller gets either onImageLoaded or onFailedToLoad; onClicked may fire many times, once
     * per tap after a load.
     */
    public interface Callback {
        void onImageLoaded();
        void onFailedToLoad();
        void onClicked(Intent intent);
    }

    public static void getPromotionInfo(ImageView bannerImage, Callback imageLoadedCallback) {
        Api.request("https://api.leaflet-app.example/api/app-promotion", Promotion.class, new SimpleNetCallback<Promotion>() {
            @Override
            public void onSuccess(Promotion result, int statusCode) {
                // Picasso resizes the image to SIZE_720 wide with a height of 0, which keeps the
                // aspect ratio. onlyScaleDown stops smaller images from being enlarged.
                Picasso.get()
                        .load(result.image)
                        .resize(ImageData.SIZE_720, 0)
                        .onlyScaleDown()
                        .into(bannerImage, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                // With a null callback the image is still shown, but no impression
                                // is sent and the banner gets no click listener.
                                if (imageLoadedCallback != null) {
                                    handlePromotionImpressionTrack(result);
                                    imageLoadedCallback.onImageLoaded();

                                    bannerImage.setOnClickListener(v -> {
                                        // The Intent passed on can be null when the link is
                                        // missing, has an unknown type, or is a website with no
                                        // URL, so onClicked must handle null.
                                        imageLoadedCallback.onClicked(handlePromotionClick(result));
                                        handlePromotionClickTrack(result);
                                    });
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                if (imageLoadedCallback != null) {
                                    imageLoadedCallback.onFailedToLoad();
                                }
                            }
                        });
            }

            @Override
            public void onFailure(Object result, String message, int statusCode) {
                // A failed fetch and a failed image load both end in onFailedToLoad, so the caller
                // cannot tell them apart.
                if (imageLoadedCallback != null) {
                    imageLoadedCallback.onFailedToLoad();
                }
            }
        });
    }

    private static void handlePromotionImpressionTrack(Promotion promotion) {
        if (!TextUtils.isEmpty(promotion.name)) {
            // The promotion name is added to the end of the impression path as given, with no
            // encoding.
            String url = "https://clickstream-api.leaflet-app.example/api/clickstream/impression/android/splash-screen/" + promotion.name;
            ImpressionMeasure measure = new ImpressionMeasure("app_promotion", String.valueOf(promotion.id), "splash-screen", Api.getIdentifier());
            String body = NetworkManager.gson.toJson(measure);

            // No callback is passed, so nothing here acts on the tracking response.
            Api.request(new Request.Builder()
                    .url(url)
                            .method("PUT", RequestBody.create(MediaType.parse("application/json"), body))
                            .build(),
                    Object.class, null);
        }
    }

    private static void handlePromotionClickTrack(Promotion promotion) {
        if (!TextUtils.isEmpty(promotion.name)) {
            String url = "https://clickstream-api.leaflet-app.example/api/clickstream/button-click/android/splash-screen/" + promotion.name;
            // externalLink is filled only for external links; internal and missing links send
            // null.
            String externalLink = promotion.link != null && promotion.link.isExternal() ? promotion.link.url : null;

            // Both event_group and button_location are set to splash-screen.
            ClickMeasure measure = new ClickMeasure("app_promotion", String.valueOf(promotion.id), "splash-screen", "splash-screen", externalLink, Api.getIdentifier());
            String body = NetworkManager.gson.toJson(measure);

            Api.request(new Request.Builder()
                            .url(url)
                            .method("PUT", RequestBody.create(MediaType.parse("application/json"), body))
                            .build(),
                    Object.class, null);
        }
    }

    private static Intent handlePromotionClick(Promotion promotion) {
        if (promotion.link != null) {
            // A null or empty type becomes an empty string so the switch never sees null; it
            // matches no case and leads to returning null.
            String type = !TextUtils.isEmpty(promotion.link.type) ? promotion.link.type : "";

            switch (type) {
                case "MY_LIST": return ActivityModes.getIntent("view_tab", 3);
                case "STORE": return ActivityModes.getIntent("view_store", promotion.link.id);
                case "OFFER": return ActivityModes.getIntent("view_offer", promotion.link.id);
                case "TOPIC": return ActivityModes.getIntent("view_topic", promotion.link.id);
                case "CATEGORY": return ActivityModes.getIntent("view_category", promotion.link.id);
                // The flyer is recorded as opened in RealmRuntime before the Intent is built, even
                // though the caller may never start it.
                case "FLYER_PAGE":
                    RealmRuntime.onFlierOpened(promotion.link.id);
                    return new Intent(App.context(), FlyerActivity.class)
                            .putExtra(Tag.FLYER_ID, promotion.link.id)
                            .putExtra(Tag.FLYER_PAGE_ID, promotion.link.page);
                case "WEBSITE":
                    // An external URL goes through ActivityModes, while an internal one opens
                    // inside the app in WebViewActivity under the extra key url.
                    if (!TextUtils.isEmpty(promotion.link.url)) {
                        if (promotion.link.isExternal()) {
                            return ActivityModes.getIntentWithStringExtra("view_website", promotion.link.url);
                        } else {
                            return new Intent(App.context(), WebViewActivity.class).putExtra("url", promotion.link.url);

                        }
                    }
                    // A WEBSITE link with an empty URL breaks out of the switch and falls through
                    // to the null return.
                    break;
            }
        }
        return null;
    }
}
