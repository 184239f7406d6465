package nl.brabetor.app.recyclerview.listener;

import nl.brabetor.app.dataModel.neww.ItemTypeV2;

/**
 * Receives clicks from the cards of a feed row. The position is the card's position in its row.
 */
public interface FeedElementListener {
    void onItemClick(ItemTypeV2 item, int position);

    /**
     * The card's heart or add-to-list button was tapped.
     */
    void onFavoriteAdd(ItemTypeV2 item, int position);
}
