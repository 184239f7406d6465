package nl.brabetor.app.dataModel.neww;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The hits of one search type: the first items and the total count.
 */
public class SearchHit {
    @SerializedName("items")
    public List<ItemTypeV2> items;
    @SerializedName("total")
    public int total;
}
