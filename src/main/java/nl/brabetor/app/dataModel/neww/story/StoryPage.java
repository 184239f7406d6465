package nl.brabetor.app.dataModel.neww.story;

import com.google.gson.annotations.SerializedName;

/**
 * One page of a story: its image and how it is shown.
 */
public class StoryPage {
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("display_info")
    public StoryPageDisplay displayInfo;
}
