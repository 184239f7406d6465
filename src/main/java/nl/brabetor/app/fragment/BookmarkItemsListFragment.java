package nl.brabetor.app.fragment;

import androidx.fragment.app.Fragment;

import nl.brabetor.app.application.App;

/**
 * The stores ("store") or topics ("keyword") to follow, each with a heart that follows or
 * unfollows it.
 */
public class BookmarkItemsListFragment {

    public static Fragment instance(String type) {
        return "keyword".equals(type)
                ? ItemGridScreenFragment.instance("product-keywords/popular", App.translations().TOPICS, null, null)
                : ItemGridScreenFragment.instance("stores", App.translations().STORES, null, null);
    }
}
