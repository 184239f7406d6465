package nl.brabetor.app.dataModel.neww;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The home screen: its rows in order.
 */
public class DiscoverV2 {
    @SerializedName("feeds")
    private List<FeedObject> feeds;

    public List<FeedObject> getFeeds() {
        return feeds;
    }
}
