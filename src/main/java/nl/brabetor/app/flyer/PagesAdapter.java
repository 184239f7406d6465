/*
 * Shows a flyer's pages as a grid of thumbnails and tells the listener which one was tapped. The
 * page list starts empty and is replaced as a whole by update, which redraws every row. The
 * selected page is fixed when the adapter is built and only sets each row's activated state.
 */
package nl.brabetor.app.flyer;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabetor.app.R;
import nl.brabetor.app.dataModel.modelflyer.Page;
import nl.brabetor.app.dataModel.modelflyer.PagesItem;
import nl.brabetor.app.recyclerview.viewholder.BaseViewHolder;
import nl.brabetor.app.recyclerview.viewholder.EmptyViewHolder;

/**
 * Thumbnails of a flyer's pages with their 1-based numbers; the selected page is shown
 * activated. A tap reports the page's 0-based index.
 */
public class PagesAdapter extends RecyclerView.Adapter<EmptyViewHolder> {

    public interface EventListener {
        void onPageItemClick(int page);
    }

    private final EventListener listener;
    /**
     * Compared with the row position, so selectedPage 2 activates the third thumbnail, labelled
     * "3"; because it is final, another selection needs a new adapter.
     */
    private final int selectedPage;
    /**
     * Empty until the first update, so getItemCount gives 0 before then; update must not be passed
     * null, since getItemCount calls size on it.
     */
    private List<PagesItem> pages = new ArrayList<>();

    public PagesAdapter(EventListener listener, int selectedPage) {
        this.listener = listener;
        this.selectedPage = selectedPage;
    }

    public void update(List<PagesItem> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        EmptyViewHolder holder = new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.page_grid_item, parent, false));
        // Set once per holder; the position is read when the tap happens, because a holder is
        // reused for different pages.
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            // getBindingAdapterPosition gives NO_POSITION for a holder no longer tied to an item,
            // and such taps are dropped.
            if (position != RecyclerView.NO_POSITION)
                listener.onPageItemClick(position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull EmptyViewHolder holder, int position) {
        PagesItem item = pages.get(position);
        // The WebP thumbnail is preferred, as for the full pages.
        Page thumb = item.getPage_webp() != null ? item.getPage_webp() : item.getPage();
        // With neither rendition present, null is passed as the URL.
        BaseViewHolder.loadThumbImage(thumb != null ? thumb.getUrl() : null, holder.itemView.findViewById(R.id.cover_image));
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(String.valueOf(position + 1));
        holder.itemView.setActivated(position == selectedPage);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }
}
