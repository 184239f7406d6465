package nl.brabetor.app.recyclerview.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import nl.brabetor.app.R;

/**
 * Items with header rows between them. A header is placed after the items added so far, so
 * addAll and addHeader build the list in order. Positions given to this adapter are adapter
 * positions, which count headers; item indexes count items only.
 */
public abstract class HeaderRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int headerLayoutId;
    private final int itemLayoutId;
    private final List<T> items = new ArrayList<>();
    /**
     * Headers by adapter position, ascending.
     */
    protected final TreeMap<Integer, Header> headerIndex = new TreeMap<>();

    /**
     * itemLayoutId may be -1 when the subclass returns item layouts from getItemViewType.
     */
    public HeaderRecyclerAdapter(@LayoutRes int headerLayoutId, int itemLayoutId) {
        this.headerLayoutId = headerLayoutId;
        this.itemLayoutId = itemLayoutId;
    }

    public abstract RecyclerView.ViewHolder create(View view, int viewType);

    public abstract void bind(RecyclerView.ViewHolder holder, T item);

    protected abstract void bindHeader(HeaderHolder holder, int adapterPosition);

    public HeaderHolder createHeaderHolder(View view) {
        return new HeaderHolder(view);
    }

    /**
     * View types are layout ids, inflated as they come.
     */
    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? headerLayoutId : itemLayoutId;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return viewType == headerLayoutId ? createHeaderHolder(view) : create(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position))
            bindHeader((HeaderHolder) holder, position);
        else
            bind(holder, getItem(position));
    }

    @Override
    public int getItemCount() {
        return items.size() + headerIndex.size();
    }

    public boolean isHeader(int position) {
        return headerIndex.containsKey(position);
    }

    /**
     * The item at an adapter position, or null for a header or a position outside the list.
     */
    public T getItem(int adapterPosition) {
        if (adapterPosition < 0 || isHeader(adapterPosition))
            return null;
        int index = adapterPosition - headerIndex.headMap(adapterPosition).size();
        return index < items.size() ? items.get(index) : null;
    }

    /**
     * The adapter position of the item at itemIndex: the index plus the headers placed before it.
     * E.g. with headers at 3 and 7, item 5 is at position 6.
     */
    public int getAbsolutePosition(int itemIndex) {
        int position = itemIndex;
        for (int header : headerIndex.keySet()) {
            if (header > position)
                break;
            position++;
        }
        return position;
    }

    public void addAll(List<T> list) {
        int start = getItemCount();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void addHeader(String text) {
        int position = getItemCount();
        headerIndex.put(position, new Header(text));
        notifyItemInserted(position);
    }

    /**
     * Removes items and headers.
     */
    public void clear() {
        items.clear();
        headerIndex.clear();
        notifyDataSetChanged();
    }

    public static class Header {
        public final String text;

        Header(String text) {
            this.text = text;
        }
    }

    /**
     * A header row; textView is the layout's title view, if it has one.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public HeaderHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.title);
        }
    }
}
