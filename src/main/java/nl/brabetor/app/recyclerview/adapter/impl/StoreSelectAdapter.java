/*
 * Lists stores as selectable rows, with the selection kept as a set of store ids apart from the
 * store list. A tap flips the store's id in that set, rebinds only that row so its selected state
 * updates, and then reports the store. Because the set holds ids, a selection outlives setData and
 * reappears on any new store with the same id. The LinkedHashSet keeps the order of selection, so
 * a store that is unselected and picked again moves to the end.
 */
package nl.brabetor.app.recyclerview.adapter.impl;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import nl.brabetor.app.R;
import nl.brabetor.app.dataModel.neww.TypeStore;
import nl.brabetor.app.interfaces.AdapterItemClickListener;
import nl.brabetor.app.recyclerview.viewholder.BaseViewHolder;

/**
 * Stores to pick from: a tap toggles a store's selection (shown as the row's selected state) and
 * is reported to the listener. getSelectedItems gives the selected ids in the order picked.
 */
public class StoreSelectAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final AdapterItemClickListener<TypeStore> listener;
    private List<TypeStore> stores = new ArrayList<>();
    /**
     * Ids rather than positions, so a new list from setData keeps the same stores selected even if
     * their order changes.
     */
    private final LinkedHashSet<Integer> selected = new LinkedHashSet<>();

    public StoreSelectAdapter(AdapterItemClickListener<TypeStore> listener) {
        this.listener = listener;
    }

    public void setData(List<TypeStore> stores) {
        // A null list becomes an empty one, so getItemCount and binding need no null checks.
        this.stores = stores != null ? stores : new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own set, not a copy, so the result reflects later taps.
     */
    public Collection<Integer> getSelectedItems() {
        return selected;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_select, parent, false));
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            TypeStore store = stores.get(position);
            // remove returns false when the id was not selected, so one call both unselects and
            // detects when it must be added. For example, tapping store 7 adds 7, and tapping it
            // again removes it.
            if (!selected.remove(store.id))
                selected.add(store.id);
            // The row is rebound with its new setSelected state before the listener is told.
            notifyItemChanged(position);
            listener.onItemClick(store);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        TypeStore store = stores.get(position);
        holder.bind(store);
        holder.itemView.setSelected(selected.contains(store.id));
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }
}
