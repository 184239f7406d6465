package nl.brabetor.app.recyclerview.adapter.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabetor.app.R;
import nl.brabetor.app.activity.MainActivity;
import nl.brabetor.app.dataModel.neww.FeedObject;
import nl.brabetor.app.recyclerview.listener.EndReachScrollListener;
import nl.brabetor.app.recyclerview.listener.EveryThingListener;
import nl.brabetor.app.recyclerview.viewholder.HorizontalListViewHolder;
import nl.brabetor.app.service.BaseCallback;

/**
 * A vertical list of feed rows, each a HorizontalListViewHolder with its cards. A row scrolled to
 * its end asks the Requester for its next items, as long as it has fewer items than its total;
 * an empty page or a failure ends the row (its total becomes its size). Rows report their card
 * impressions to MainActivity's tracker under frontPageTitle.
 */
public class FeedCollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * notifyItemChanged payload that only refreshes a row's cards.
     */
    private static final String ONLY_ADAPTER = "only_adapter";

    /**
     * Loads the items of feed after the first offset ones.
     */
    public interface Requester {
        void request(FeedObject feed, int offset, BaseCallback<FeedObject> callback);
    }

    private final EveryThingListener listener;
    private final RecyclerView.RecycledViewPool pool;
    private final Requester requester;
    private final String frontPageTitle;
    private final List<FeedObject> items = new ArrayList<>();
    /**
     * Rows with a page request under way; FeedObject compares by identity.
     */
    private final List<FeedObject> loading = new ArrayList<>();

    public FeedCollectionAdapter(EveryThingListener listener, RecyclerView.RecycledViewPool pool, Requester requester, String frontPageTitle) {
        this.listener = listener;
        this.pool = pool;
        this.requester = requester;
        this.frontPageTitle = frontPageTitle;
    }

    public FeedObject getItem(int position) {
        return items.get(position);
    }

    /**
     * The live list; changes to it show after a notify.
     */
    public List<FeedObject> getItems() {
        return items;
    }

    public void update(List<FeedObject> feeds) {
        items.clear();
        items.addAll(feeds);
        notifyDataSetChanged();
    }

    public void add(FeedObject feed) {
        items.add(feed);
        notifyItemInserted(items.size() - 1);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Stops paging the row at adapterPosition: it keeps the items it has.
     */
    public void onEndReached(int adapterPosition) {
        if (adapterPosition < 0 || adapterPosition >= items.size())
            return;
        FeedObject feed = items.get(adapterPosition);
        if (feed.getElements() != null)
            feed.total = feed.getElements().size();
        notifyItemChanged(adapterPosition, ONLY_ADAPTER);
    }

    protected boolean supportsLazyLoading(FeedObject feed) {
        return requester != null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.cm_horizontal_list;
    }

    /**
     * View types are row layouts holding HorizontalListViewHolder's views.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        HorizontalListViewHolder holder = new HorizontalListViewHolder(view, listener, pool);
        holder.nestedListView.addOnScrollListener(new EndReachScrollListener() {
            @Override
            public void onEndReached() {
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION)
                    loadMore(items.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.contains(ONLY_ADAPTER) && holder instanceof HorizontalListViewHolder) {
            HorizontalListViewHolder h = (HorizontalListViewHolder) holder;
            FeedObject feed = items.get(position);
            if (h.adapter != null)
                h.adapter.update(feed.getElements(), feed.total);
        } else {
            onBindViewHolder(holder, position);
        }
    }

    /**
     * Binds feed rows only; other rows (ads) belong to subclasses. The count indicator is hidden
     * here, so a subclass shows it only where it has something to count.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof HorizontalListViewHolder))
            return;
        HorizontalListViewHolder h = (HorizontalListViewHolder) holder;
        FeedObject feed = items.get(position);
        h.title.setText(feed.title);
        h.countIndicator.setVisibility(View.GONE);
        h.bind(feed, supportsLazyLoading(feed));
        Context context = h.itemView.getContext();
        if (context instanceof MainActivity && ((MainActivity) context).impressionTracker != null)
            ((MainActivity) context).impressionTracker.addView(h.nestedListView, frontPageTitle, feed.alias);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        Context context = holder.itemView.getContext();
        if (holder instanceof HorizontalListViewHolder && context instanceof MainActivity && ((MainActivity) context).impressionTracker != null)
            ((MainActivity) context).impressionTracker.removeView(((HorizontalListViewHolder) holder).nestedListView);
    }

    /**
     * Asks for the row's next items, offset by the number it has. The page's items are appended
     * to the feed (which the row's cards show) and the feed takes the page's offset.
     */
    private void loadMore(FeedObject feed) {
        if (!supportsLazyLoading(feed) || loading.contains(feed) || feed.getElements() == null || feed.getElements().size() >= feed.total)
            return;
        loading.add(feed);
        requester.request(feed, feed.getElements().size(), new BaseCallback<FeedObject>() {
            @Override
            public void onSuccess(FeedObject page, int code) {
                loading.remove(feed);
                if (FeedObject.isEmpty(page)) {
                    feed.total = feed.getElements().size();
                } else {
                    feed.getElements().addAll(page.getElements());
                    feed.offset = page.offset;
                }
                refresh(feed);
            }

            @Override
            public void onFailure(Object result, String message, int code) {
                loading.remove(feed);
                feed.total = feed.getElements().size();
                refresh(feed);
            }
        });
    }

    private void refresh(FeedObject feed) {
        int position = items.indexOf(feed);
        if (position >= 0)
            notifyItemChanged(position, ONLY_ADAPTER);
    }
}
