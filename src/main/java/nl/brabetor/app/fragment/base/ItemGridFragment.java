package nl.brabetor.app.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabetor.app.R;
import nl.brabetor.app.constants.Config;
import nl.brabetor.app.dataModel.neww.FeedObject;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.helper.Utility;
import nl.brabetor.app.interfaces.FavoritesListener;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.network.SimpleNetCallback;
import nl.brabetor.app.other.FeedItemView;
import nl.brabetor.app.recyclerview.adapter.base.FeedRowAdapter;
import nl.brabetor.app.recyclerview.listener.EveryThingListener;
import nl.brabetor.app.recyclerview.viewholder.EmptyViewHolder;

/**
 * A two-column grid of the items GET "internal_url" answers, paged while scrolling, below
 * full-width decoration rows (one per layout id, in order). The items are shown by a
 * FeedRowAdapter in the style FeedItemView picks for the first page.
 * Query: base URL + getStaticQuery(offset) + getStoreFilterQuery() + "&sort=" + sortAlias.
 */
public class ItemGridFragment extends BaseFragment implements EveryThingListener {

    public interface OnLayoutCompletedListener {
        void onLayoutCompleted();
    }

    /** The sort alias sent with each page ("SORT_STRATEGY" argument), null for none. */
    protected String sortAlias;
    protected RecyclerView recyclerView;
    private String baseUrl;
    private final List<Integer> decorations = new ArrayList<>();
    private DecorationAdapter decorationAdapter = newDecorationAdapter();
    private ConcatAdapter adapter;
    private FeedRowAdapter itemsAdapter;
    private FeedItemView itemView;
    private OnLayoutCompletedListener layoutCompletedListener;
    /** Number of elements loaded by request, the offset of the next page. */
    private int loaded;
    private boolean loading, endReached, empty;
    /** Raised by invalidate, so pages of an earlier load are ignored. */
    private int generation;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            baseUrl = getArguments().getString("internal_url");
            sortAlias = getArguments().getString("SORT_STRATEGY");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_grid, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 2) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                if (layoutCompletedListener != null)
                    layoutCompletedListener.onLayoutCompleted();
            }
        };
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position < decorationAdapter.getItemCount() ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 4)
                    loadPage();
            }
        });
        if (adapter == null)
            invalidate();
        else
            recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView.setAdapter(null);
        recyclerView = null;
    }

    public void setOnLayoutCompletedListener(OnLayoutCompletedListener listener) {
        layoutCompletedListener = listener;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** Empties the grid, rebuilds the decoration rows and loads page 0 again. */
    @Override
    public void invalidate() {
        super.invalidate();
        generation++;
        loaded = 0;
        loading = endReached = empty = false;
        itemsAdapter = null;
        decorationAdapter = newDecorationAdapter();
        adapter = new ConcatAdapter(decorationAdapter);
        if (recyclerView != null)
            recyclerView.setAdapter(adapter);
        loadPage();
    }

    /** A fresh adapter over the same rows, so their holders are built anew. */
    private DecorationAdapter newDecorationAdapter() {
        return new DecorationAdapter(decorations, new DecorationAdapter.Rows() {
            @Override
            public RecyclerView.ViewHolder create(View view, int layoutRes) {
                return createDecorationViewHolder(view, layoutRes, itemView);
            }

            @Override
            public void bind(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
                bindDecorationViewHolder(holder, position, payloads);
            }

            @Override
            public boolean visible() {
                return !empty || shouldShowDecorationsWhenEmpty();
            }
        });
    }

    private void loadPage() {
        if (loading || endReached || baseUrl == null || getActivity() == null)
            return;
        loading = true;
        int requested = generation;
        String url = baseUrl + getStaticQuery(loaded) + getStoreFilterQuery() + (sortAlias != null ? "&sort=" + sortAlias : "");
        RequestManager.get(getActivity(), url, FeedObject.class, wrap(new SimpleNetCallback<FeedObject>() {
                    @Override
                    public void onSuccess(FeedObject feed, int code) {
                        if (requested != generation)
                            return;
                        loading = false;
                        if (Utility.isEmpty(feed.getElements())) {
                            endReached = true;
                            if (loaded == 0)
                                onFeedFail("empty");
                            return;
                        }
                        loaded += feed.getElements().size();
                        endReached = feed.total > 0 && loaded >= feed.total;
                        updateDataLocally(feed);
                    }

                    @Override
                    public void onFailure(Object data, String message, int code) {
                        if (requested != generation)
                            return;
                        loading = false;
                        endReached = true;
                        if (loaded == 0)
                            onFeedFail(message);
                    }
                }, loaded == 0));
    }

    /** Paging and location part of the query; "&" joins it when the base URL has a query already. */
    protected String getStaticQuery(int offset) {
        return (baseUrl.contains("?") ? "&" : "?") + "filter.offset=" + offset + "&filter.limit=" + Config.DISCOVER_LIMIT + RequestManager.locationFilter("&");
    }

    protected String getStoreFilterQuery() {
        return "";
    }

    /** The first page failed or was empty. */
    protected void onFeedFail(String reason) {
        empty = true;
        decorationAdapter.notifyDataSetChanged();
    }

    /** Adds the elements to the grid without a request. */
    public void updateDataLocally(FeedObject feed) {
        if (itemsAdapter == null) {
            itemView = FeedItemView.getFeedItemViewType(feed);
            itemsAdapter = new FeedRowAdapter(this, itemView, false, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), true);
            adapter.addAdapter(itemsAdapter);
        }
        itemsAdapter.addAll(feed.getElements());
    }

    /** Whether the decoration rows stay when the feed turned out empty. */
    protected boolean shouldShowDecorationsWhenEmpty() {
        return false;
    }

    public void addDecoration(int layoutRes) {
        addDecoration(layoutRes, decorations.size());
    }

    public void addDecoration(int layoutRes, int position) {
        decorationAdapter.add(layoutRes, position);
    }

    public void removeDecoration(int layoutRes, boolean animate) {
        decorationAdapter.remove(layoutRes, animate);
    }

    public boolean hasDecoration(int layoutRes) {
        return decorations.contains(layoutRes);
    }

    public void invalidateDecorationItem(int layoutRes) {
        decorationAdapter.invalidate(layoutRes);
    }

    public void clearDecorations() {
        decorationAdapter.clear();
    }

    /**
     * Builds the holder of a decoration row; itemView is the grid's item style (null before the
     * first page). A null answer shows nothing for that row.
     */
    @Nullable
    protected RecyclerView.ViewHolder createDecorationViewHolder(View view, int layoutRes, FeedItemView itemView) {
        return new EmptyViewHolder(view);
    }

    protected void bindDecorationViewHolder(RecyclerView.ViewHolder holder, int decorationPosition, List<Object> payloads) {
    }

    @Override
    protected void onFavoriteResult(ItemTypeV2 item) {
        if (itemsAdapter != null)
            itemsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickShowAll(FeedObject feed) {
        if (hostCallback != null)
            hostCallback.onClickButtonShowAll(this, feed);
    }

    @Override
    public void onItemClick(ItemTypeV2 item, int position) {
        if (hostCallback != null)
            hostCallback.onItemClick(item);
    }

    /** A parent that bookmarks for its pages (the Favourites tab, which then reloads the list) gets the heart. */
    @Override
    public void onFavoriteAdd(ItemTypeV2 item, int position) {
        if (getParentFragment() instanceof FavoritesListener)
            ((FavoritesListener) getParentFragment()).onItemBookmark(item);
        else
            changeFavoriteState(item);
    }
}
