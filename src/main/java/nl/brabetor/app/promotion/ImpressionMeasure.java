/*
 * Request body for a promotion impression event. Gson writes its four constructor values as JSON
 * under the snake_case keys given by SerializedName.
 */
package nl.brabetor.app.promotion;

import com.google.gson.annotations.SerializedName;

public class ImpressionMeasure {

    @SerializedName("type") public String type;
    @SerializedName("id") public String id;
    @SerializedName("event_group") public String eventGroup;
    @SerializedName("identifier") public String identifier;

    public ImpressionMeasure(String type, String id, String eventGroup, String identifier) {
        this.type = type;
        this.id = id;
        this.eventGroup = eventGroup;
        this.identifier = identifier;
    }
}
