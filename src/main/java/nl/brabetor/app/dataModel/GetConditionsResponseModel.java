package nl.brabetor.app.dataModel;

import com.google.gson.annotations.SerializedName;

/**
 * The terms and conditions: a title and its HTML content.
 */
public class GetConditionsResponseModel {
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
}
