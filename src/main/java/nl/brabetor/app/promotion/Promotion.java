package nl.brabetor.app.promotion;

import com.google.gson.annotations.SerializedName;

/**
 * The splash-screen promotion: a banner image and the target a click opens.
 */
public class Promotion {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("image")
    public String image;
    @SerializedName("link")
    public Link link;

    /**
     * What the banner opens. type is one of MY_LIST, STORE, OFFER, TOPIC, CATEGORY, FLYER_PAGE,
     * WEBSITE; id is the target's id (the flyer's for FLYER_PAGE), page a page id of that flyer,
     * url the website.
     */
    public static class Link {
        @SerializedName("type")
        public String type;
        @SerializedName("id")
        public int id;
        @SerializedName("page")
        public int page;
        @SerializedName("url")
        public String url;
        @SerializedName("external")
        private boolean external;

        /** True when the website opens in the browser rather than in the app. */
        public boolean isExternal() {
            return external;
        }
    }
}
