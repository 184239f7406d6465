package nl.brabetor.app.dataModel.neww.story;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nl.brabetor.app.dataModel.neww.ItemTypeV2;

public class TypeStory extends ItemTypeV2 {

    @SerializedName("object_id")
    public int objectId;

    @SerializedName("object_type")
    public String objectType;

    @SerializedName("title")
    public String title;

    @SerializedName("tile_url")
    public String tileUrl;

    @SerializedName("pages")
    public List<StoryPage> pages;

    @SerializedName("display_info")
    public StoryPageDisplay displayInfo;

    public String stringId;

    public TypeStory(int objectId) {
        this.objectId = objectId;
    }

    /**
     * Matches only the exact lowercase "flyer"; a null objectType gives false.
     */
    public boolean isFlier() {
        return "flyer".equals(objectType);
    }

    /**
     * For -1 or a flyer, the story-level displayInfo wins, falling back to the first page's.
     * Otherwise the page at pageIndex is used, and an index at or past the end, or no pages, gives null.
     */
    public StoryPageDisplay getDisplayInfo(int pageIndex) {
        if (pageIndex == -1 || isFlier()) {
            if (displayInfo != null) return displayInfo;
            if (pages != null && !pages.isEmpty()) return pages.get(0).displayInfo;
            return null;
        }
        return (pages != null && pageIndex < pages.size()) ? pages.get(pageIndex).displayInfo : null;
    }
}
