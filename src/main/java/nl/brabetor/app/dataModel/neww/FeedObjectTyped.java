package nl.brabetor.app.dataModel.neww;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A response envelope whose items all have one known type.
 */
public class FeedObjectTyped<T> {
    @SerializedName("items")
    public List<T> items;
}
