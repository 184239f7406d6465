package nl.brabetor.app.dataModel.neww;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One feed: a titled row of items (home rows, stories, grid pages, search pages). Rows are kept
 * as map keys by instance, so equality stays identity.
 */
public class FeedObject {
    @SerializedName("title")
    public String title;
    @SerializedName("alias")
    public String alias;
    @SerializedName("items")
    public List<ItemTypeV2> items;
    @SerializedName("total")
    public int total;
    /** Page size of a paged feed; 0 means not paged. */
    @SerializedName("page_size")
    public int pageSize;
    @SerializedName("offset")
    public int offset;
    /** Session token for paging "recommended_offers". */
    @SerializedName("scroll_id")
    public String scrollId;
    @SerializedName("icon")
    public String icon;
    @SerializedName("icon_background")
    public String iconBackground;

    /**
     * The live item list, null when the feed came without items (home turns those into ad slots or
     * the empty-favourites card).
     */
    public List<ItemTypeV2> getElements() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    public static boolean isEmpty(FeedObject feed) {
        return feed == null || feed.items == null || feed.items.isEmpty();
    }
}
