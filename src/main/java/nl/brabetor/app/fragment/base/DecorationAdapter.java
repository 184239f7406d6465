package nl.brabetor.app.fragment.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabetor.app.recyclerview.viewholder.EmptyViewHolder;

/**
 * The full-width rows above a feed list (ItemGridFragment, ItemsListDialogFragment): one row per
 * layout id, in order; the view type is the layout id. The screen builds and binds the holders.
 */
public class DecorationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Rows {
        /** A null holder shows nothing for that row. */
        @Nullable
        RecyclerView.ViewHolder create(View view, int layoutRes);

        void bind(RecyclerView.ViewHolder holder, int position, List<Object> payloads);

        /** False hides every row (e.g. while the feed is empty). */
        boolean visible();
    }

    private final List<Integer> layouts;
    private final Rows rows;

    /** layouts is kept by the screen, so a new adapter over it shows the same rows. */
    public DecorationAdapter(List<Integer> layouts, Rows rows) {
        this.layouts = layouts;
        this.rows = rows;
    }

    /** Inserts at position, or at the end when position is past it. */
    public void add(int layoutRes, int position) {
        layouts.add(Math.min(position, layouts.size()), layoutRes);
        notifyDataSetChanged();
    }

    /** animate: remove with the item animation rather than a full rebind. */
    public void remove(int layoutRes, boolean animate) {
        int index = layouts.indexOf(layoutRes);
        if (index < 0)
            return;
        layouts.remove(index);
        if (animate && rows.visible())
            notifyItemRemoved(index);
        else
            notifyDataSetChanged();
    }

    /** Rebinds the row with the payload "internal_invalidate". */
    public void invalidate(int layoutRes) {
        int index = layouts.indexOf(layoutRes);
        if (index >= 0 && rows.visible())
            notifyItemChanged(index, "internal_invalidate");
    }

    public void clear() {
        layouts.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.visible() ? layouts.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return layouts.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        RecyclerView.ViewHolder holder = rows.create(view, viewType);
        return holder != null ? holder : new EmptyViewHolder(new Space(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        rows.bind(holder, position, new ArrayList<>());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        rows.bind(holder, position, payloads);
    }
}
