/*
 * Lists items in a bottom sheet through one ConcatAdapter. The DecorationAdapter's rows come
 * first, and a FeedRowAdapter holding the elements of invalidate's answer is appended after them.
 * The empty flag is set by onFeedObject and onFeedFail and read by the decorations' visible(), so
 * after a failed or empty page the decorations stay only where shouldShowDecorationsWhenEmpty
 * allows. setBaseUrl must come before invalidate, since a null baseUrl throws when the URL is
 * built. Row taps and favorite changes arrive here as EveryThingListener calls and go on to the
 * host activity or changeFavoriteState.
 */
package nl.brabetor.app.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabetor.app.R;
import nl.brabetor.app.constants.Config;
import nl.brabetor.app.dataModel.neww.FeedObject;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.fragment.base.DecorationAdapter;
import nl.brabetor.app.helper.Utility;
import nl.brabetor.app.interfaces.HostActivityListener;
import nl.brabetor.app.interfaces.HostListenerBase;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.network.SimpleNetCallback;
import nl.brabetor.app.other.FeedItemView;
import nl.brabetor.app.recyclerview.adapter.base.FeedRowAdapter;
import nl.brabetor.app.recyclerview.listener.EveryThingListener;
import nl.brabetor.app.recyclerview.viewholder.EmptyViewHolder;

/**
 * A bottom sheet listing the first page of the items GET setBaseUrl(..) answers (one per row,
 * in the style figureType picks), below full-width decoration rows. A tapped item opens through
 * the host activity.
 */
public abstract class ItemsListDialogFragment extends FavoriteAwareDialogFragment implements EveryThingListener {

    /**
     * Layout resource ids of the decoration rows, in display order; its size is the position where
     * the one-argument addDecoration inserts.
     */
    private final List<Integer> decorations = new ArrayList<>();
    private final DecorationAdapter decorationAdapter = new DecorationAdapter(decorations, new DecorationAdapter.Rows() {
        @Override
        public RecyclerView.ViewHolder create(View view, int layoutRes) {
            return createDecorationViewHolder(view, layoutRes);
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            bindDecorationViewHolder(holder, position, payloads);
        }

        @Override
        public boolean visible() {
            // empty starts false, so decorations show before and during the first load; after a
            // failure they hide unless a subclass opts in.
            return !empty || shouldShowDecorationsWhenEmpty();
        }
    });
    private final ConcatAdapter adapter = new ConcatAdapter(decorationAdapter);
    private FeedRowAdapter itemsAdapter;
    private String baseUrl;
    private boolean empty;

    /** The sheet's layout: recycler_view inside root_view, where screens opened from it go. */
    public int getLayoutId() {
        return R.layout.shop_item_layout;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rv = view.findViewById(R.id.recycler_view);
        rv.setLayoutManager(new LinearLayoutManager(view.getContext()));
        rv.setAdapter(adapter);
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** Replaces the listed items with page 0 of the base URL. */
    public void invalidate() {
        // Dropping the previous item adapter keeps two loads from stacking, so until the answer
        // arrives only decorations are listed.
        if (itemsAdapter != null)
            adapter.removeAdapter(itemsAdapter);
        itemsAdapter = null;
        // For example, "…/items?type=a" gets "&filter.offset=0&filter.limit=" plus DISCOVER_LIMIT,
        // while "…/items" gets "?" instead; the location filter is then appended with "&".
        String url = baseUrl + (baseUrl.contains("?") ? "&" : "?") + "filter.offset=0&filter.limit=" + Config.DISCOVER_LIMIT + RequestManager.locationFilter("&");
        // Passing false for showWait changes nothing in a sheet; once the sheet is closing itself,
        // the callback is used unwrapped.
        RequestManager.get(getActivity(), url, FeedObject.class, wrap(new SimpleNetCallback<FeedObject>() {
            @Override
            public void onSuccess(FeedObject feed, int code) {
                // A page with no elements counts as a failure, so it sets empty just as an error
                // does.
                if (Utility.isEmpty(feed.getElements()))
                    onFeedFail("empty");
                else
                    onFeedObject(feed);
            }

            @Override
            public void onFailure(Object data, String message, int code) {
                onFeedFail(message);
            }
        }, false));
    }

    /** A loaded page; its elements are listed. */
    protected void onFeedObject(FeedObject feed) {
        empty = false;
        // The row style is chosen from these elements, and each row fills the width with
        // wrap-content height.
        itemsAdapter = new FeedRowAdapter(this, figureType(feed.getElements()), false, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), true);
        itemsAdapter.addAll(feed.getElements());
        // addAdapter appends, so the items follow the decoration rows.
        adapter.addAdapter(itemsAdapter);
    }

    /** The page failed or was empty. */
    protected void onFeedFail(String reason) {
        empty = true;
        // Only the decoration adapter is notified, because its visible() depends on empty.
        decorationAdapter.notifyDataSetChanged();
    }

    /** The row style for these items: the one a feed of them gets. */
    protected FeedItemView figureType(List<ItemTypeV2> items) {
        // The elements are wrapped in a temporary FeedObject so the same rule that styles a feed
        // picks the style here.
        FeedObject feed = new FeedObject();
        feed.items = items;
        return FeedItemView.getFeedItemViewType(feed);
    }

    /** Whether the decoration rows stay when the list turned out empty. */
    protected boolean shouldShowDecorationsWhenEmpty() {
        return false;
    }

    public int getDecorationItemsCount() {
        return decorationAdapter.getItemCount();
    }

    public void addDecoration(int layoutRes) {
        // Inserts at the current end of the decoration list.
        addDecoration(layoutRes, decorations.size());
    }

    public void addDecoration(int layoutRes, int position) {
        decorationAdapter.add(layoutRes, position);
    }

    public void invalidateDecorationItem(int layoutRes) {
        decorationAdapter.invalidate(layoutRes);
    }

    /**
     * By default a plain holder; subclasses override this and bindDecorationViewHolder to fill
     * their rows.
     */
    protected RecyclerView.ViewHolder createDecorationViewHolder(View view, int layoutRes) {
        return new EmptyViewHolder(view);
    }

    protected void bindDecorationViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
    }

    @Override
    public void onItemClick(ItemTypeV2 item, int position) {
        // The tap is ignored unless the activity implements HostListenerBase.
        if (getActivity() instanceof HostListenerBase)
            ((HostListenerBase) getActivity()).onItemClick(item);
    }

    @Override
    public void onFavoriteAdd(ItemTypeV2 item, int position) {
        changeFavoriteState(item);
    }

    @Override
    public void onClickShowAll(FeedObject feed) {
        // As with item taps, only a HostActivityListener activity receives show-all.
        if (getActivity() instanceof HostActivityListener)
            ((HostActivityListener) getActivity()).onClickButtonShowAll(this, feed);
    }
}
