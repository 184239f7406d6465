package nl.brabetor.app.recyclerview.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabetor.app.recyclerview.viewholder.EmptyViewHolder;

/**
 * Fixed rows, one per added layout. A row's view type is its layout id, which is inflated as is;
 * subclasses wrap and fill the inflated views.
 */
public class ViewTypeItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Integer> layouts = new ArrayList<>();

    public void add(@LayoutRes int layout) {
        layouts.add(layout);
        notifyItemInserted(layouts.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        return layouts.get(position);
    }

    @Override
    public int getItemCount() {
        return layouts.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onDelegateCreateViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onDelegateBindViewHolder(holder, position, new ArrayList<>());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        onDelegateBindViewHolder(holder, position, payloads);
    }

    /**
     * A plain holder around the inflated layout.
     */
    protected RecyclerView.ViewHolder onDelegateCreateViewHolder(View view, int viewType) {
        return new EmptyViewHolder(view);
    }

    /**
     * Static rows have nothing to bind; subclasses fill rows whose content changes.
     */
    protected void onDelegateBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
    }
}
