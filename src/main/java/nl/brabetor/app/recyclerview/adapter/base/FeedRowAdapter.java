package nl.brabetor.app.recyclerview.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabetor.app.R;
import nl.brabetor.app.activity.MainActivity;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.TypeFakeEmptyFav;
import nl.brabetor.app.dataModel.neww.TypeOffer;
import nl.brabetor.app.helper.AddToMyListHelper;
import nl.brabetor.app.helper.AppUtils;
import nl.brabetor.app.helper.ClickStreamSourceManager;
import nl.brabetor.app.other.FeedItemView;
import nl.brabetor.app.recyclerview.listener.FeedElementListener;
import nl.brabetor.app.recyclerview.viewholder.BaseAddOfferViewHolder;
import nl.brabetor.app.recyclerview.viewholder.BaseViewHolder;
import nl.brabetor.app.recyclerview.viewholder.OfferRowViewHolder;
import nl.brabetor.app.recyclerview.viewholder.TopTenOfferItemViewHolder;

/**
 * The cards of one feed row (or grid), all in the style of one FeedItemView, whose layout id is
 * the cards' view type. The placeholder of an empty favourite-stores card has a layout of its
 * own. With showProgress a loading card follows the items while fewer than total are loaded.
 * Without showActions the cards hide their heart and add-to-list buttons.
 */
public class FeedRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final FeedElementListener listener;
    private final FeedItemView itemView;
    private final boolean showProgress;
    @Nullable
    private final ViewGroup.LayoutParams childLP;
    private final boolean showActions;
    private List<ItemTypeV2> items = new ArrayList<>();
    private int total;
    private String discoverAlias;
    private AddToMyListHelper listHelper;

    public FeedRowAdapter(FeedElementListener listener, FeedItemView itemView, boolean showProgress, boolean showActions) {
        this(listener, itemView, showProgress, null, showActions);
    }

    /**
     * childLP, when given, replaces the layout params of every inflated card.
     */
    public FeedRowAdapter(FeedElementListener listener, FeedItemView itemView, boolean showProgress, @Nullable ViewGroup.LayoutParams childLP, boolean showActions) {
        this.listener = listener;
        this.itemView = itemView;
        this.showProgress = showProgress;
        this.childLP = childLP;
        this.showActions = showActions;
    }

    /**
     * The click-stream section reported with a card click; none when null.
     */
    public void setDiscoverAlias(String discoverAlias) {
        this.discoverAlias = discoverAlias;
    }

    /**
     * Shows the list itself, not a copy; a null list shows nothing.
     */
    public void update(List<ItemTypeV2> items, int total) {
        this.items = items != null ? items : new ArrayList<>();
        this.total = total;
        notifyDataSetChanged();
    }

    public void addAll(List<ItemTypeV2> list) {
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    private boolean canLoadMore() {
        return showProgress && !items.isEmpty() && items.size() < total;
    }

    @Override
    public int getItemCount() {
        return items.size() + (canLoadMore() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == items.size())
            return R.layout.loading_view_item;
        return items.get(position) instanceof TypeFakeEmptyFav ? R.layout.feed_item_empty_fav : itemView.getLayoutId();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.loading_view_item)
            return new ProgressHolder(view);
        if (childLP != null)
            view.setLayoutParams(new RecyclerView.LayoutParams(childLP));

        final BaseAddOfferViewHolder holder;
        if (itemView == FeedItemView.TOP_TEN_OFFER && viewType == itemView.getLayoutId())
            holder = new TopTenOfferItemViewHolder(view);
        else
            holder = new OfferRowViewHolder(view, showActions);

        // Rows share a view pool, so a card may be bound by another row's adapter than the one
        // that created it: clicks go to the adapter the card is bound to now.
        holder.itemView.setOnClickListener(v -> {
            FeedRowAdapter adapter = boundAdapter(holder);
            if (adapter != null)
                adapter.onCardClick(holder);
        });
        View.OnClickListener actionClick = v -> {
            FeedRowAdapter adapter = boundAdapter(holder);
            if (adapter != null)
                adapter.onActionClick(holder);
        };
        if (holder.likeView != null)
            holder.likeView.setOnClickListener(actionClick);
        if (holder.addToListBtn != null)
            holder.addToListBtn.setOnClickListener(actionClick);
        if (holder.countView != null)
            holder.countView.setOnClickListener(actionClick);
        return holder;
    }

    @Nullable
    private static FeedRowAdapter boundAdapter(RecyclerView.ViewHolder holder) {
        return holder.getBindingAdapter() instanceof FeedRowAdapter ? (FeedRowAdapter) holder.getBindingAdapter() : null;
    }

    private void onCardClick(BaseViewHolder holder) {
        int position = holder.getBindingAdapterPosition();
        ItemTypeV2 item = getItem(position);
        if (item == null || listener == null)
            return;
        if (discoverAlias != null)
            ClickStreamSourceManager.updateClickStreamSource(discoverAlias, position + 1);
        listener.onItemClick(item, position);
        // The card is refreshed when the user comes back, e.g. to dim an opened offer.
        if (holder.itemView.getContext() instanceof MainActivity)
            ((MainActivity) holder.itemView.getContext()).markRecyclerViewItem(holder);
    }

    /**
     * The heart or add button of a card. An offer first opens the shopping-list counter, unless
     * the list is full; the listener is told in both cases.
     */
    private void onActionClick(BaseAddOfferViewHolder holder) {
        int position = holder.getBindingAdapterPosition();
        ItemTypeV2 item = getItem(position);
        if (item == null || listener == null)
            return;
        if (item instanceof TypeOffer) {
            if (AppUtils.checkMyListLimit(item))
                return;
            if (listHelper == null)
                listHelper = new AddToMyListHelper(holder.itemView.getContext(), false);
            holder.setListHelper(listHelper);
            holder.openListHelper(item);
        }
        listener.onFavoriteAdd(item, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProgressHolder) {
            bindProgressViewHolder((ProgressHolder) holder);
            return;
        }
        ((BaseViewHolder) holder).bind(items.get(position));
    }

    /**
     * In a horizontal row the loading card takes the row's full height.
     */
    protected void bindProgressViewHolder(ProgressHolder holder) {
        holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof BaseViewHolder)
            ((BaseViewHolder) holder).onViewRecycled();
    }

    @Nullable
    public ItemTypeV2 getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * The loading card after the items.
     */
    public static class ProgressHolder extends RecyclerView.ViewHolder {
        ProgressHolder(View view) {
            super(view);
        }
    }
}
