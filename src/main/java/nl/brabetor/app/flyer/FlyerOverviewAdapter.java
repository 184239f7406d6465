/*
 * Feeds one vertical list of flier page images in which every loaded flier adds its pages followed
 * by one end page, the header slot of HeaderRecyclerAdapter. setData appends a flier and records
 * it in fliersMap, whose insertion order matches the list order that the position helpers walk.
 * Binding an end page fetches the store's related fliers once and caches them per store. It then
 * picks the first related flier not yet loaded as the next flier for that position and fetches it,
 * so reaching an end page keeps appending fliers. The end page shows a nested grid of related
 * fliers under a next-flier card, the shared ad and a text row, and scrolling that grid to its end
 * requests more related fliers.
 */
package nl.brabetor.app.flyer;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.brabetor.app.R;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.enums.ClickStreamPage;
import nl.brabetor.app.constants.enums.ClickStreamSourceSection;
import nl.brabetor.app.dataModel.modelflyer.HotspotsData;
import nl.brabetor.app.dataModel.modelflyer.PagesItem;
import nl.brabetor.app.dataModel.modelflyer.ResponseModelFlyer;
import nl.brabetor.app.dataModel.neww.FeedObject;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.TypeFlier;
import nl.brabetor.app.helper.AdHelper;
import nl.brabetor.app.helper.AppUtils;
import nl.brabetor.app.helper.ClickStreamSourceManager;
import nl.brabetor.app.helper.DisplayUtils;
import nl.brabetor.app.helper.Utility;
import nl.brabetor.app.helper.ViewUtil;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.network.SimpleNetCallback;
import nl.brabetor.app.other.FeedItemView;
import nl.brabetor.app.recyclerview.adapter.base.FeedRowAdapter;
import nl.brabetor.app.recyclerview.adapter.base.HeaderRecyclerAdapter;
import nl.brabetor.app.recyclerview.adapter.base.ViewTypeItemsAdapter;
import nl.brabetor.app.recyclerview.decoration.FlyerGridDecoration;
import nl.brabetor.app.recyclerview.listener.EndReachScrollListener;
import nl.brabetor.app.recyclerview.viewholder.BaseViewHolder;
import nl.brabetor.app.views.HotSpotsContainerView;
import nl.brabetor.app.views.ZoomImageView;

public class FlyerOverviewAdapter extends HeaderRecyclerAdapter<PagesItem> {
    /**
     * Static, so one loaded banner is shared by every adapter instance and every end page; loadAd
     * destroys the previous one before replacing it.
     */
    private static AdManagerAdView adView;
    private AppCompatActivity activity;
    private RecyclerView recyclerView;
    private FlyerActivity.AdapterCallback feedElementListener;
    /**
     * Loaded fliers keyed by id in the order setData appended them; the position helpers rely on
     * that order matching the list, and getNextFlier uses the keys to skip fliers already shown.
     */
    private LinkedHashMap<Integer, ResponseModelFlyer> fliersMap = new LinkedHashMap<>();
    /**
     * Related-flier feed per store id, grown batch by batch as the nested grid scrolls.
     */
    private Map<Integer, FeedObject> relatedFliersMap = new HashMap<>();
    /**
     * Next flier chosen for each end page, keyed by that end page's adapter position.
     */
    private Map<Integer, TypeFlier> nextFlierMap = new HashMap<>();
    /**
     * Shared by all nested end-page grids so their flier cards can be reused from one end page to
     * another.
     */
    private RecyclerView.RecycledViewPool nestedItemCachePool = new RecyclerView.RecycledViewPool();
    /**
     * Guards loadRelatedFliers so only one related-fliers request runs at a time across all end
     * pages; it is cleared on success and on failure.
     */
    private boolean isLoading;
    /**
     * Extra top and bottom padding for the end-page grid; it must be set before the first end-page
     * holder is created, because that holder's constructor reads it.
     */
    private Rect insets;

    public FlyerOverviewAdapter(AppCompatActivity activity, RecyclerView rv, FlyerActivity.AdapterCallback listener) {
        super(R.layout.end_page_item, R.layout.page_image_item);
        this.activity = activity;
        this.recyclerView = rv;
        this.feedElementListener = listener;
    }

    /**
     * Maps an adapter position to the flier that owns it and the index inside that flier, counting
     * one extra slot per flier for its end page, so an index equal to the page count is the end
     * page. With fliers of 10 and 5 pages, position 10 gives (first, 10) and position 12 gives
     * (second, 1). Returns null when the list is empty or the position lies past all fliers.
     */
    public Pair<ResponseModelFlyer, Integer> getRelativeToFlierPageInfo(int position) {
        if (getItemCount() > 0) {
            for (ResponseModelFlyer flier : fliersMap.values()) {
                if (position > flier.getPages().size()) {
                    position -= flier.getPages().size() + 1;
                } else {
                    return new Pair<>(flier, position);
                }
            }
        }
        return null;
    }


    /**
     * Adds the page counts of all fliers loaded before the given one to its page index and passes
     * the sum to the single-argument overload. The flier is matched by identity, and one that is
     * not in the map gets every flier's pages added.
     */
    public int getAbsolutePosition(ResponseModelFlyer flier, int position) {
        for (ResponseModelFlyer loadedFlier : fliersMap.values()) {
            if (loadedFlier == flier) break;
            else position += loadedFlier.getPages().size();
        }
        return getAbsolutePosition(position);
    }

    public ResponseModelFlyer getFlier(int id) {
        return fliersMap.get(id);
    }

    public void setEndPageInsets(Rect insets) {
        this.insets = insets;
    }

    @Override
    public RecyclerView.ViewHolder create(View view, int viewType) {
        PageItemViewHolder holder = new PageItemViewHolder(view);
        holder.spotView.setStickyView(holder.imageView);
        holder.spotView.setSpotClickListener(hotspot -> {
            // The position is read at click time, because the holder may have been rebound since
            // it was created.
            final int position = holder.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // A null hotspot stops the hotspot animations
            if (hotspot != null) {
                feedElementListener.onHotspotClick(hotspot, position);
            } else {
                holder.spotView.animateAllHotSpots(false);
            }
        });
        // Touch events seen by the zoomable image are forwarded to the hotspot view's handleTouch.
        holder.imageView.setTouchInterceptListener(event -> holder.spotView.handleTouch(event));
        return holder;
    }

    @Override
    public void bind(RecyclerView.ViewHolder h, PagesItem item) {
        PageItemViewHolder holder = (PageItemViewHolder) h;
        // Prefers the WebP large image and falls back to the plain large image; with neither, the
        // URL stays null.
        String imgUrl = null;
        if (item.getPageLrg_webp() != null) {
            imgUrl = item.getPageLrg_webp().getUrl();
        } else if (item.getPageLrg() != null) {
            imgUrl = item.getPageLrg().getUrl();
        }
        // A target height of 0 keeps the aspect ratio while scaling to the target width, and
        // onlyScaleDown leaves smaller images at their own size.
        Picasso.get()
                .load(imgUrl)
                .resize(AppUtils.bitmapTargetWidth(), 0)
                .onlyScaleDown()
                .into(holder.imageView);

        HotspotsData hotspotsData = item.getHotspots();
        // A recycled holder still carries the previous page's hotspot views, so they are removed
        // when this page has none.
        if (hotspotsData == null || Utility.isEmpty(hotspotsData.hotspotList)) {
            holder.spotView.removeViewsExceptSticky();
        } else {
            holder.spotView.configureHotSpots(hotspotsData);
        }

    }

    @Override
    protected void bindHeader(HeaderHolder h, int position) {
        EndPageItemViewHolder holder = (EndPageItemViewHolder) h;
        // The end page sits right after its flier's last page, so position - 1 yields a page of
        // the same flier and with it the store and flier ids.
        PagesItem item = getItem(position - 1);
        if (item == null) {
            return;
        }
        // With no cached feed for the store, a request at offset 0 starts, and its success rebinds
        // this position so the cached branch runs.
        FeedObject flierFeedData = relatedFliersMap.get(item.getStoreId());
        ResponseModelFlyer flier = fliersMap.get(item.getFlyerId());
        if (flierFeedData != null) {
            // The next flier is picked once per end-page position, and later binds reuse it.
            if (nextFlierMap.get(position) == null) {
                ensureNextFlier(position, flierFeedData);
            }
            holder.setAdapterData(flier, flierFeedData, nextFlierMap.get(position));
        } else {
            loadRelatedFliers(holder, position, item.getStoreId(), item.getFlyerId(), 0);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder h) {
        super.onViewRecycled(h);
        // Unbinding the impression tracker pairs with the bind in setAdapterData; for page
        // holders, dropping the drawable releases the bitmap held by the recycled image.
        if (h instanceof EndPageItemViewHolder) {
            EndPageItemViewHolder holder = (EndPageItemViewHolder) h;
            FlyerActivity.unBindImpressionTracker(holder.itemView.getContext(), holder.recyclerView);
        } else if (h instanceof PageItemViewHolder) {
            ((PageItemViewHolder) h).imageView.setImageDrawable(null);
        }
    }

    @Override
    public HeaderHolder createHeaderHolder(View view) {
        final EndPageItemViewHolder viewHolder = new EndPageItemViewHolder(view, insets, feedElementListener, nestedItemCachePool);
        // When the nested grid reaches its end, the next batch is requested with the number of
        // cached elements as offset, e.g. 20 cached items ask for offset 20; nothing happens
        // before the first batch is cached.
        viewHolder.recyclerView.addOnScrollListener(new EndReachScrollListener() {
            @Override
            public void onEndReached() {
                PagesItem item = getItem(viewHolder.getBindingAdapterPosition() - 1);
                if (item != null) {
                    FeedObject flierFeedData = relatedFliersMap.get(item.getStoreId());
                    if (flierFeedData != null) {
                        loadRelatedFliers(viewHolder, viewHolder.getBindingAdapterPosition(), item.getStoreId(), item.getFlyerId(), flierFeedData.getElements().size());
                    }
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void clear() {
        // The maps are cleared with the items so positions, cached feeds and next-flier picks from
        // the old list are not reused for the new one.
        super.clear();
        fliersMap.clear();
        nextFlierMap.clear();
        relatedFliersMap.clear();
    }

    /**
     * Pages come first and the end page after them, the layout that bindHeader's position - 1 and
     * getRelativeToFlierPageInfo assume.
     */
    public void setData(ResponseModelFlyer flier) {
        addAll(flier.getPages());
        addHeader(String.valueOf(flier.getId()));
        fliersMap.put(flier.getId(), flier);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(h, position, payloads);
        } else if ("show_hot_spots".equals(payloads.get(0))) {
            if (h instanceof PageItemViewHolder) {
                PageItemViewHolder holder = (PageItemViewHolder) h;
                holder.spotView.animateAllHotSpots(true);
            }
        } else if ("internal_invalidate".equals(payloads.get(0))) {
            if (h instanceof EndPageItemViewHolder) {
                EndPageItemViewHolder holder = (EndPageItemViewHolder) h;
                holder.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * On success the loading view is hidden. The first batch for a store is cached, the next flier
     * is picked, and this position is rebound. A later batch (pageOffset > 0) is appended to the
     * cached feed. A first batch that arrives when the store is already cached is dropped. A
     * failure only clears the loading flag and leaves the loading view visible.
     */
    private void loadRelatedFliers(EndPageItemViewHolder viewHolder, int position, int storeId, int flierId, int pageOffset) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        RequestManager.getRelatedFliers(activity, storeId, pageOffset, new SimpleNetCallback<FeedObject>() {
            @Override
            public void onSuccess(FeedObject response, int statusCode) {
                viewHolder.loadingView.setVisibility(View.GONE);
                isLoading = false;
                if (FeedObject.isEmpty(response)) {
                    return;
                }
                FeedObject feedObject = relatedFliersMap.get(storeId);
                if (feedObject == null) {
                    relatedFliersMap.put(storeId, response);
                    ensureNextFlier(position, response);
                    // Rebinding this position makes bindHeader take the cached branch and fill the
                    // nested grid.
                    ViewUtil.postJobInRecyclerView(() -> notifyItemChanged(position), recyclerView);
                } else if (pageOffset > 0) {
                    feedObject.getElements().addAll(response.getElements());
                    // The nested adapter receives its own copy of the batch, unless the holder now
                    // shows another page; the cached feed fills this end page when it is bound again.
                    if (viewHolder.getBindingAdapterPosition() == position)
                        viewHolder.adapter.addAll(new ArrayList<>(response.getElements()));
                }
            }

            @Override
            public void onFailure(Object body, String message, int statusCode) {
                isLoading = false;
            }
        });
    }

    /**
     * Returns the first flier in the feed whose id is not already in fliersMap, scanning the whole
     * list each time; null when every listed flier is loaded or none is listed.
     */
    private TypeFlier getNextFlier(FeedObject data) {
        //TODO Get a more efficient algorithm
        for (ItemTypeV2 itemTypeV2 : data.getElements()) {
            if (itemTypeV2 instanceof TypeFlier && fliersMap.get(itemTypeV2.id) == null) {
                return (TypeFlier) itemTypeV2;
            }
        }
        return null;
    }

    /**
     * The fetched flier is appended after everything loaded so far, not necessarily right after
     * this end page.
     */
    private void ensureNextFlier(int position, FeedObject flierFeedData) {
        TypeFlier nextFlier = getNextFlier(flierFeedData);
        if (nextFlier != null) {
            nextFlierMap.put(position, nextFlier);
            fetchFlier(nextFlier.getId());
        }
    }

    private void fetchFlier(int id) {
        RequestManager.getFlier(activity, id, new SimpleNetCallback<ResponseModelFlyer>() {
            @Override
            public void onSuccess(ResponseModelFlyer response, int statusCode) {
                // A flier with no pages is not added, so no empty end page is created.
                if (Utility.isEmpty(response.getPages())) {
                    return;
                }
                setData(response);
            }
        });
    }

    public void onFavoriteStatusChanged() {
        // The last item is the end page of the last loaded flier, since every setData call ends
        // with an end page.
        notifyItemChanged(getItemCount() - 1);
    }

    public void onInternalItemFavoriteStatusChanged(int position) {
        if (getItemCount() > 0) {
            // The payload routes to the internal_invalidate branch, so only the end page's nested
            // adapter is refreshed rather than the whole holder being rebound.
            notifyItemChanged(position, "internal_invalidate");
        }
    }

    void loadAd() {
        // End pages pick up the new banner only when their header rows are next built, because the
        // ad row is added there only while adView is set.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        adView = AdHelper.loadAdViewWithMultipleAdSizes(
                getAdSizes(),
                R.string.ad_manager_flyer_end_banner_unit_id
        );
    }

    public void decreaseHotspotShowBlocker() {

    }

    /**
     * Tablets request one inline adaptive banner as wide as the display less 64 dp and at most a
     * quarter of its height, e.g. 800×1280 dp gives 736 dp wide and at most 320 dp high; phones
     * offer a medium rectangle and a large banner.
     */
    private List<AdSize> getAdSizes() {
        List<AdSize> adSizes = new ArrayList<>();
        if (ViewUtil.isTablet(App.context())) {
            // Inline adaptive banner on tablets, limited to a quarter of the screen height
            AdSize adaptiveInlineSize = AdSize.getInlineAdaptiveBannerAdSize(
                    DisplayUtils.getWidthInDp() - 64,
                    DisplayUtils.getHeightInDp() / 4
            );
            adSizes.add(adaptiveInlineSize);
        } else {
            adSizes.add(AdSize.MEDIUM_RECTANGLE);
            adSizes.add(AdSize.LARGE_BANNER);
        }
        return adSizes;
    }

    static class PageItemViewHolder extends RecyclerView.ViewHolder {
        ZoomImageView imageView;
        HotSpotsContainerView spotView;

        PageItemViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.photoView);
            spotView = v.findViewById(R.id.spots_view);
        }
    }

    /**
     * Holds the end page: a loading view and a nested two-column grid that shows header rows
     * followed by the related-fliers feed.
     */
    static class EndPageItemViewHolder extends HeaderHolder {
        View loadingView;
        RecyclerView recyclerView;
        private ViewTypeItemsAdapter headerAdapter;
        GridLayoutManager gridLayoutManager;
        nl.brabetor.app.webservice.translationService.model.Map translations = App.translations();
        FeedRowAdapter adapter;
        private FlyerActivity.AdapterCallback feedElementListener;

        EndPageItemViewHolder(View view, Rect insets, FlyerActivity.AdapterCallback listener, RecyclerView.RecycledViewPool pool) {
            super(view);
            recyclerView = itemView.findViewById(R.id.recycler_view);
            feedElementListener = listener;
            recyclerView.setRecycledViewPool(pool);

            loadingView = view.findViewById(R.id.loading_view);
            // The insets are added to the grid's own top and bottom padding, so the padding from
            // the layout is kept.
            recyclerView.setPadding(
                    recyclerView.getPaddingLeft(), recyclerView.getPaddingTop() + insets.top,
                    recyclerView.getPaddingRight(), recyclerView.getPaddingBottom() + insets.bottom
            );
            gridLayoutManager = new GridLayoutManager(App.context(), 2);
            // Flier cards fill one of the two columns, and every other view type spans both;
            // without an adapter each position gets one column.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (recyclerView.getAdapter() == null) {
                        return 1;
                    }
                    int viewType = recyclerView.getAdapter().getItemViewType(position);
                    if (viewType == FeedItemView.FLIER.getLayoutId()) {
                        return 1;
                    }
                    return 2;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addItemDecoration(new FlyerGridDecoration(ViewUtil.dpToPx(24), ViewUtil.dpToPx(2), gridLayoutManager.getSpanCount(), ViewUtil.dpToPx(4)));
            // The feed adapter is built once per holder and reused across binds; its progress row
            // is made to wrap its content.
            adapter = new FeedRowAdapter(feedElementListener, FeedItemView.FLIER, true, childLP(), false) {
                @Override
                protected void bindProgressViewHolder(ProgressHolder holder) {
                    holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            };
            adapter.setDiscoverAlias(ClickStreamSourceSection.RELATED_FLYERS.getStringValue());
        }

        void unBind() {
            recyclerView.setAdapter(null);
        }


        /**
         * Fills the feed with a copy of the cached elements, so later appends to the cache do not
         * change the adapter's list, and starts the impression tracking that onViewRecycled stops.
         */
        void setAdapterData(final ResponseModelFlyer flier, FeedObject flierFeedData, TypeFlier nextFlier) {
            initRecyclerView(flier, nextFlier);
            adapter.update(new ArrayList<>(flierFeedData.getElements()), flierFeedData.getTotal());
            FlyerActivity.bindImpressionTracker(itemView.getContext(), recyclerView, ClickStreamPage.FLYER.getValue(), ClickStreamSourceSection.RELATED_FLYERS.getStringValue());
        }

        private void initRecyclerView(ResponseModelFlyer flier, TypeFlier nextFlier) {
            // Resetting headerAdapter first means a null flier leaves only the feed adapter. With
            // view-type isolation off, both adapters keep layout ids as view types, which the span
            // lookup and the shared pool depend on; swapAdapter with true recycles the old views.
            headerAdapter = null;
            if (flier != null) {
                configureHeaderAdapter(flier, nextFlier);
            }
            RecyclerView.Adapter adapter;
            if (headerAdapter != null) {
                ConcatAdapter.Config config = new ConcatAdapter.Config.Builder().setIsolateViewTypes(false).build();
                adapter = new ConcatAdapter(config, headerAdapter, this.adapter);
            } else {
                adapter = this.adapter;
            }
            recyclerView.swapAdapter(adapter, true);
        }

        private ViewGroup.LayoutParams childLP() {
            return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        /**
         * Header rows appear in this order: the next-flier card when one was picked, the ad
         * container while the shared banner exists, and always the text row.
         */
        private void configureHeaderAdapter(ResponseModelFlyer flier, TypeFlier nextFlier) {
            headerAdapter = new ViewTypeItemsAdapter() {
                @Override
                protected RecyclerView.ViewHolder onDelegateCreateViewHolder(View view, int viewType) {
                    if (viewType == R.layout.next_flyer_layout) {
                        view.setOnClickListener(v -> {
                            if (feedElementListener != null) {
                                // The click records the next-flier click source before handing
                                // nextFlier to the listener.
                                ClickStreamSourceManager.updateClickStreamSource(ClickStreamSourceSection.NEXT_FLYER.getStringValue());
                                feedElementListener.onNextFlier(nextFlier);
                            }
                        });

                    }
                    return super.onDelegateCreateViewHolder(view, viewType);
                }

                @Override
                protected void onDelegateBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
                    super.onDelegateBindViewHolder(holder, position, payloads);
                    int viewType = getItemViewType(position);
                    if (viewType == R.layout.next_flyer_layout) {
                        BaseViewHolder.loadCoverImage(nextFlier, holder.itemView.findViewById(R.id.flier_cover));
                        TextView title = holder.itemView.findViewById(R.id.flier_title);
                        title.setText(nextFlier.name);
                    } else if (viewType == R.layout.text_decoration) {
                        ((TextView) holder.itemView).setText(translations.WANT_TO_SEE_MORE);
                    } else if (viewType == R.layout.ad_container_flyer && adView != null) {
                        FrameLayout container = (FrameLayout) holder.itemView;
                        // The shared banner may still sit in another end page's container, and a
                        // view can have only one parent, so it is detached before being added
                        // here.
                        ViewUtil.removeSelfFromParent(adView);
                        container.removeAllViews();
                        container.addView(adView);
                    }
                }
            };
            if (nextFlier != null) {
                headerAdapter.add(R.layout.next_flyer_layout);
            }
            if (adView != null) {
                headerAdapter.add(R.layout.ad_container_flyer);
            }
            headerAdapter.add(R.layout.text_decoration);
        }
    }
}
