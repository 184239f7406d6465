/*
 * Adapts home feed rows on top of FeedCollectionAdapter, adding ad rows and per-row styling of the
 * horizontal lists. getItemViewType marks AdViewContainer items with a small ad type and gives
 * every other item a layout id, picked by its alias. onCreateViewHolder inflates only the ad frame
 * and leaves layout-id types to the superclass. onBindViewHolder lets the superclass bind first,
 * then moves the container's ad view into the row, or sets the favorite count, icons, background
 * decoration and left inset of the nested list. Containers whose ad was already requested are kept
 * in a list, so each container's ad is requested once.
 */
package nl.brabetor.app.recyclerview.adapter.impl;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.brabetor.app.R;
import nl.brabetor.app.RealmRuntime;
import nl.brabetor.app.dataModel.neww.AdViewContainer;
import nl.brabetor.app.dataModel.neww.FeedObject;
import nl.brabetor.app.helper.ViewUtil;
import nl.brabetor.app.manager.imageLoad.ImageData;
import nl.brabetor.app.recyclerview.listener.EveryThingListener;
import nl.brabetor.app.recyclerview.viewholder.AdViewHolder;
import nl.brabetor.app.recyclerview.viewholder.HorizontalListViewHolder;

public class HomeFragmentAdapter extends FeedCollectionAdapter {
    public HomeFragmentAdapter(EveryThingListener elementListener, RecyclerView.RecycledViewPool pool, Requester requester, String frontPageTitle) {
        super(elementListener, pool, requester, frontPageTitle);
    }

    /**
     * Pixel insets for the nested list, converted from dp when the adapter is created: 14dp by
     * default, 62dp when a background decoration is shown, 34dp for the top-ten layout without
     * decoration.
     */
    int mainPaddingStart = ViewUtil.dpToPx(14.0F);
    int decorationPaddingStart = ViewUtil.dpToPx(62.0F);
    int decorationPaddingStartTOP10 = ViewUtil.dpToPx(34.0F);

    /**
     * Marks ad rows. Every other type returned by getItemViewType is a layout resource id.
     */
    final int AD_VIEW_TYPE = 1;

    /**
     * Holds each container whose ad has been requested. It is checked on every bind, so rebinding
     * a recycled ad row does not request the ad again. Nothing here removes entries.
     */
    private final List<FeedObject> loadedAdViewContainers = new ArrayList<FeedObject>();

    @Override
    public int getItemViewType(int position) {
        // The ad check runs before the alias check, so an ad container always gets the ad type
        // whatever its alias is.
        if (getItem(position) instanceof AdViewContainer)
            return AD_VIEW_TYPE;
        if ("top_ten_offers".equals(getItem(position).alias))
            return R.layout.discover_horizontal_list_top_10;
        return R.layout.discover_horizontal_list_home;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the ad type is inflated here. The layout-id types are created by the superclass.
        if (viewType == AD_VIEW_TYPE) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad_container_home,
                            parent,
                            false);
            return new AdViewHolder(itemView);
        }


        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final FeedObject item = getItem(position);

        if (item instanceof AdViewContainer) {
            FrameLayout rootLayout = (FrameLayout) holder.itemView;

            AdViewContainer container = (AdViewContainer) item;

            AdManagerAdView adView = container.getAdView();
            // A view can have only one parent, so the shared ad view is detached from any earlier
            // row before it is added to this frame.
            ViewUtil.removeSelfFromParent(adView);

            // Clears whatever the recycled frame held before, so the frame ends up holding only
            // this container's ad view.
            rootLayout.removeAllViews();

            rootLayout.addView(adView);

            // Only the first bind of a container requests an ad. Later binds just attach the
            // existing ad view again.
            if (!loadedAdViewContainers.contains(item))
                loadAdHome((AdViewContainer) item);

        } else if (holder instanceof HorizontalListViewHolder) {
            HorizontalListViewHolder h = (HorizontalListViewHolder) holder;

            if ("favorite_stores".equals(item.alias)) {
                // When the count is zero the indicator is not touched here, so its visibility and
                // text stay as they were.
                int size = RealmRuntime.getFavoriteStoreIds().size();

                if (size > 0) {
                    h.countIndicator.setVisibility(View.VISIBLE);
                    h.countIndicator.setText(String.format(Locale.US, "(%d)", size));
                }
            }

            // The left inset is chosen in order: a background decoration gives 62dp, otherwise a
            // row whose root id is the top-ten layout gives 34dp, otherwise 14dp. For example, a
            // row with an iconBackground always gets 62dp, even in the top-ten layout.
            final int left;

            if (!TextUtils.isEmpty(item.icon)) {
                h.leftImageIcon.setVisibility(View.VISIBLE);
                ImageData.picassoLoadImage(item.icon, h.leftImageIcon, ImageData.ICON_SIZE, null);
            } else {
                h.leftImageIcon.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.iconBackground)) {
                left = decorationPaddingStart;
                h.bgDecoration.setVisibility(View.VISIBLE);
                ImageData.picassoLoadImage(item.iconBackground, h.bgDecoration, ImageData.THUMB_SIZE, false, null);
            } else {
                // This branch tells the top-ten layout apart by the root view's id, not by the
                // item alias.
                if (h.itemView.getId() == R.id.top_ten_layout) {
                    left = decorationPaddingStartTOP10;
                    h.bgDecoration.setVisibility(View.GONE);
                } else {
                    left = mainPaddingStart;
                    h.bgDecoration.setVisibility(View.GONE);
                }

            }

            // Only the start inset changes. Top, right and bottom padding are kept from the list's
            // current values.
            h.nestedListView.setPadding(left, h.nestedListView.getPaddingTop(), h.nestedListView.getPaddingRight(), h.nestedListView.getPaddingBottom());
        }
    }


    /**
     * Builds a default AdRequest and starts loading into the container's ad view. It then records
     * the container so later binds skip the request.
     */
    private void loadAdHome(AdViewContainer container) {

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        container.getAdView().loadAd(adRequest);
        loadedAdViewContainers.add(container);
    }

    /**
     * Returns the live tracking list itself, so callers see and can change the adapter's state.
     */
    public List<FeedObject> getLoadedAdViewContainers() {
        return loadedAdViewContainers;
    }
}
