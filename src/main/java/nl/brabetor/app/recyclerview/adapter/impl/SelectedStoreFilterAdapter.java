/*
 * Shows each StoreFilterItem of a caller-owned list as a chip labelled with its name. A tap hands
 * that item's id to the listener; the adapter itself never changes the list. The list is held by
 * reference, so removals the caller makes show once the adapter is notified.
 */
package nl.brabetor.app.recyclerview.adapter.impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nl.brabetor.app.R;
import nl.brabetor.app.dataModel.StoreFilterItem;
import nl.brabetor.app.recyclerview.viewholder.EmptyViewHolder;

/**
 * One removable chip per selected store filter. Tapping a chip reports its store id.
 */
public class SelectedStoreFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the store id of the removed chip, boxed, so that List.remove(Object) removes that
     * id rather than an index.
     */
    public interface AdapterListener {
        void onRemove(Integer storeId);
    }

    private final AdapterListener listener;
    private final ArrayList<StoreFilterItem> items;

    /**
     * The list is kept by reference, not copied, so getItemCount and taps read it as it is at that
     * moment.
     */
    public SelectedStoreFilterAdapter(AdapterListener listener, ArrayList<StoreFilterItem> items) {
        this.listener = listener;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The click listener is set once per holder, not in onBindViewHolder. It reads the row's
        // position at tap time, so a recycled holder reports the item it shows now.
        EmptyViewHolder holder = new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_store_filter, parent, false));
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            // NO_POSITION occurs for a tap on a row whose item was just removed, before the next
            // layout; such a tap is dropped.
            if (position != RecyclerView.NO_POSITION)
                listener.onRemove(items.get(position).getId());
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(items.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
