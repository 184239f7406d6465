/*
 * Request body for a click event on a promotion, sent as JSON by PromotionHandler. Each field maps
 * to a snake_case key through SerializedName. Values are set only through the constructor, and
 * externalLink may be null when the link is not external.
 */
package nl.brabetor.app.promotion;

import com.google.gson.annotations.SerializedName;

public class ClickMeasure {

    @SerializedName("type") private String type;
    @SerializedName("id") private String id;
    @SerializedName("event_group") private String eventGroup;
    @SerializedName("button_location") private String buttonLocation;
    @SerializedName("external_link") private String externalLink;
    /**
     * Only this field is public; the other values can be read only through serialization.
     */
    @SerializedName("identifier") public String identifier;

    public ClickMeasure(String type, String id, String eventGroup, String buttonLocation, String externalLink, String identifier) {
        this.type = type;
        this.id = id;
        this.eventGroup = eventGroup;
        this.buttonLocation = buttonLocation;
        this.externalLink = externalLink;
        this.identifier = identifier;
    }
}
