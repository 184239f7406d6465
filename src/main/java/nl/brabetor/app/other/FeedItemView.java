package nl.brabetor.app.other;

import androidx.annotation.LayoutRes;

import nl.brabetor.app.R;
import nl.brabetor.app.dataModel.neww.FeedObject;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.TypeCategory;
import nl.brabetor.app.dataModel.neww.TypeFakeEmptyFav;
import nl.brabetor.app.dataModel.neww.TypeFlier;
import nl.brabetor.app.dataModel.neww.TypeKeyword;
import nl.brabetor.app.dataModel.neww.TypeOffer;
import nl.brabetor.app.dataModel.neww.TypeStore;
import nl.brabetor.app.dataModel.neww.TypeStoreSimple;
import nl.brabetor.app.dataModel.neww.story.TypeStory;

/**
 * How the items of a feed row are drawn; the layout id doubles as the row adapter's view type.
 */
public enum FeedItemView {
    TEXT(R.layout.feed_item_text),
    FLIER(R.layout.feed_item_flier),
    OFFER(R.layout.feed_item_offer),
    FULL_WIDTH_OFFER(R.layout.feed_item_offer_row),
    TOP_TEN_OFFER(R.layout.feed_item_top_ten),
    STORE(R.layout.feed_item_store),
    CATEGORY(R.layout.feed_item_store),
    KEYWORD(R.layout.feed_item_keyword),
    STORY(R.layout.feed_item_story);

    private final int layoutId;

    FeedItemView(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * The "top_ten_offers" row has its own style; any other row is styled by its first item, and
     * an empty row as text.
     */
    public static FeedItemView getFeedItemViewType(FeedObject feed) {
        if (feed == null) return TEXT;
        if ("top_ten_offers".equals(feed.alias)) return TOP_TEN_OFFER;
        if (FeedObject.isEmpty(feed)) return TEXT;
        ItemTypeV2 first = feed.getElements().get(0);
        if (first instanceof TypeStory) return STORY;
        if (first instanceof TypeFlier) return FLIER;
        if (first instanceof TypeOffer) return OFFER;
        if (first instanceof TypeStore || first instanceof TypeStoreSimple || first instanceof TypeFakeEmptyFav) return STORE;
        if (first instanceof TypeCategory) return CATEGORY;
        if (first instanceof TypeKeyword) return KEYWORD;
        return TEXT;
    }
}
