package nl.brabetor.app.dataModel.neww.story;

import com.google.gson.annotations.SerializedName;

/**
 * Texts laid over a story page; the button opens the story's object.
 */
public class StoryPageDisplay {
    @SerializedName("title")
    public String title;
    @SerializedName("text")
    public String text;
    @SerializedName("button_text")
    public String buttonText;
}
