package nl.brabetor.app.interfaces;

import nl.brabetor.app.dataModel.neww.ItemTypeV2;

/**
 * Implemented by a parent fragment that bookmarks the items its child fragments hand it.
 */
public interface FavoritesListener {
    void onItemBookmark(ItemTypeV2 item);
}
