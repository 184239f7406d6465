package nl.brabetor.app.recyclerview.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nl.brabetor.app.R;
import nl.brabetor.app.dataModel.neww.FeedObject;
import nl.brabetor.app.other.FeedItemView;
import nl.brabetor.app.recyclerview.adapter.base.FeedRowAdapter;
import nl.brabetor.app.recyclerview.listener.EveryThingListener;
import nl.brabetor.app.recyclerview.listener.FeedElementListener;

/**
 * One titled row holding a horizontal list of cards (cm_horizontal_list and the
 * discover_horizontal_list_* layouts). Tapping the title asks an EveryThingListener to show the
 * whole row.
 */
public class HorizontalListViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView countIndicator;
    public final RecyclerView nestedListView;
    public final ImageView leftImageIcon;
    public final ImageView bgDecoration;
    @Nullable
    public FeedRowAdapter adapter;
    private final FeedElementListener listener;
    private FeedObject feed;

    /**
     * A pool shared by the rows of one screen lets their cards reuse each other's views; null
     * keeps a pool per row.
     */
    public HorizontalListViewHolder(View itemView, FeedElementListener listener, @Nullable RecyclerView.RecycledViewPool pool) {
        super(itemView);
        this.listener = listener;
        title = itemView.findViewById(R.id.title);
        countIndicator = itemView.findViewById(R.id.count_indicator);
        nestedListView = itemView.findViewById(R.id.nested_list);
        leftImageIcon = itemView.findViewById(R.id.left_icon);
        bgDecoration = itemView.findViewById(R.id.bg_decoration);
        nestedListView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
        if (pool != null)
            nestedListView.setRecycledViewPool(pool);
        title.setOnClickListener(v -> {
            if (feed != null && listener instanceof EveryThingListener)
                ((EveryThingListener) listener).onClickShowAll(feed);
        });
    }

    /**
     * Shows a prepared row adapter; the row then has no feed to show in full.
     */
    public void bind(FeedRowAdapter adapter) {
        this.adapter = adapter;
        feed = null;
        nestedListView.setAdapter(adapter);
    }

    /**
     * Shows the feed's cards in the style FeedItemView picks for it. The row adapter holds the
     * feed's own item list, so pages added to the feed show after a notify. showProgress adds a
     * loading card while the feed has fewer items than its total.
     */
    public void bind(FeedObject feed, boolean showProgress) {
        FeedRowAdapter rowAdapter = new FeedRowAdapter(listener, FeedItemView.getFeedItemViewType(feed), showProgress, true);
        rowAdapter.setDiscoverAlias(feed.alias);
        rowAdapter.update(feed.getElements(), feed.total);
        bind(rowAdapter);
        this.feed = feed;
    }
}
