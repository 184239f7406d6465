/*
 * Each constant fixes the layout resource that draws one style of search result row, and
 * getLayoutId hands that id to whoever inflates the row.
 */
package nl.brabetor.app.other;

import androidx.annotation.LayoutRes;

import nl.brabetor.app.R;

/**
 * How a search result row is drawn.
 */
public enum SearchItemView {
    FLIER(R.layout.feed_item_flier),
    OFFER(R.layout.feed_item_offer),
    OFFER_STYLE_2(R.layout.feed_item_offer_row),
    KEYWORD(R.layout.feed_item_keyword);

    private final int layoutId;

    SearchItemView(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }
}
