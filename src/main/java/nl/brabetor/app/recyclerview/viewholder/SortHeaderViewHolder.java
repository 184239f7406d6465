package nl.brabetor.app.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import nl.brabetor.app.R;

/**
 * The sort row above a grid (item_header_sort): the current sort (sortView) and the store filter
 * button (filterView). The fragment holding it sets their texts and clicks.
 */
public class SortHeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView sortView;
    public final TextView filterView;

    public SortHeaderViewHolder(View itemView) {
        super(itemView);
        sortView = itemView.findViewById(R.id.sort_view);
        filterView = itemView.findViewById(R.id.filter_view);
    }
}
