package nl.brabetor.app.interfaces;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import nl.brabetor.app.dataModel.neww.FeedObject;

/**
 * The main screen as its tab fragments see it.
 */
public interface HostActivityListener extends HostListenerBase {
    void onStoryClicked(FeedObject feed, int position);

    /**
     * One pool shared by the nested horizontal lists of all tabs.
     */
    RecyclerView.RecycledViewPool getCachePool();

    /**
     * Adds a view over the whole content, above the tabs' pages.
     */
    void addOverlayingView(View view);

    /**
     * Shows the badge with amount (a blank badge when amount is 0) on the tab at itemPosition,
     * or hides it.
     */
    void setBadgeVisibility(boolean shouldDisplay, int itemPosition, int amount);

    void onClickButtonShowAll(Fragment fragment, FeedObject feed);

    void showSnackBar(String text);
}
