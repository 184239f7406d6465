package nl.brabetor.app.fragment;

import androidx.fragment.app.Fragment;

import nl.brabetor.app.application.App;

/**
 * The stores ("store") or topics ("keyword") to follow. A store row has a heart that follows or
 * unfollows it; a topic row is a chip that opens the topic, whose header follows it.
 */
public class BookmarkItemsListFragment {

    public static Fragment instance(String type) {
        return "keyword".equals(type)
                ? ItemGridScreenFragment.instance("product-keywords/popular", App.translations().TOPICS, null, null)
                : ItemGridScreenFragment.instance("stores", App.translations().STORES, null, null);
    }
}
