package nl.brabetor.app.dataModel;

import com.google.gson.annotations.SerializedName;

/**
 * The privacy policy: a title and its HTML content.
 */
public class GetPolicyResponseModel {
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
}
