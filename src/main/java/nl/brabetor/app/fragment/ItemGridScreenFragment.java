package nl.brabetor.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.brabetor.app.R;
import nl.brabetor.app.constants.enums.ClickStreamPage;
import nl.brabetor.app.dataModel.ModelSort;
import nl.brabetor.app.fragment.base.ItemGridFragment;
import nl.brabetor.app.fragment.dialog.SortingBottomFragment;
import nl.brabetor.app.helper.SearchController;
import nl.brabetor.app.other.FeedItemView;
import nl.brabetor.app.recyclerview.viewholder.SortHeaderViewHolder;

/**
 * A grid screen: the grid with a nav bar titled by "internal_header" (hidden without one, e.g. as
 * a sub-tab) and, when it has a sort type, the sort row (item_header_sort) whose sheet changes
 * the sort and reloads.
 */
public class ItemGridScreenFragment extends ItemGridFragment {

    /** Click-stream page value of the current sort ("relevant-offers", ...). */
    protected String sortingAlias;

    /**
     * A grid of url's items; sortType (nullable) names the sort options ("offer", "flyer") and
     * sortAlias the sort to start with.
     */
    public static ItemGridScreenFragment instance(String url, @Nullable String header, @Nullable String sortType, @Nullable String sortAlias) {
        ItemGridScreenFragment fragment = new ItemGridScreenFragment();
        fragment.setArguments(args(url, header, sortType, sortAlias));
        return fragment;
    }

    protected static Bundle args(String url, @Nullable String header, @Nullable String sortType, @Nullable String sortAlias) {
        Bundle args = new Bundle();
        args.putString("internal_url", url);
        args.putString("internal_header", header);
        args.putString("sort_type", sortType);
        args.putString("SORT_STRATEGY", sortAlias);
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getString("sort_type") != null)
            addDecoration(R.layout.item_header_sort);
    }

    /** Makes the search controller at once, since subclasses use it right after this. */
    @Override
    protected void configureNavBar(View navView) {
        super.configureNavBar(navView);
        searchController = new SearchController(navView, this::getChildFragmentManager, ClickStreamPage.SEARCH);
        navView.findViewById(R.id.nav_bar).setVisibility(getArguments() != null && getArguments().getString("internal_header") != null ? View.VISIBLE : View.GONE);
    }

    /** Switches to sort and reloads page 0. */
    public void setSort(ModelSort sort) {
        sortAlias = sort.getAlias();
        sortingAlias = ClickStreamPage.Companion.getClickStreamPageBySortingAlias(SortingBottomFragment.offerSortAnalyticMap.get(sortAlias)).getValue();
        invalidate();
    }

    /** The type of sort options this grid offers, null for none. */
    protected String getSortType() {
        return getArguments() != null ? getArguments().getString("sort_type") : null;
    }

    @Nullable
    @Override
    protected RecyclerView.ViewHolder createDecorationViewHolder(View view, int layoutRes, FeedItemView itemView) {
        if (layoutRes == R.layout.item_header_sort) {
            SortHeaderViewHolder holder = new SortHeaderViewHolder(view);
            holder.filterView.setVisibility(View.GONE);
            holder.sortView.setOnClickListener(v -> {
                SortingBottomFragment sheet = SortingBottomFragment.newInstance(getSortType(), sortAlias);
                sheet.addDismissListener(result -> {
                    ModelSort sort = result != null ? SortingBottomFragment.findSortObject(getSortType(), result.getString("sort_alias")) : null;
                    if (sort != null)
                        setSort(sort);
                });
                sheet.show(getChildFragmentManager(), "sort");
            });
            return holder;
        }
        return super.createDecorationViewHolder(view, layoutRes, itemView);
    }

    @Override
    protected void bindDecorationViewHolder(RecyclerView.ViewHolder holder, int decorationPosition, List<Object> payloads) {
        super.bindDecorationViewHolder(holder, decorationPosition, payloads);
        if (holder instanceof SortHeaderViewHolder) {
            TextView sortView = ((SortHeaderViewHolder) holder).sortView;
            sortView.setText(sortAlias);
            SortingBottomFragment.getSortingOptions(this, getSortType(), options -> {
                ModelSort sort = SortingBottomFragment.findSortObject(getSortType(), sortAlias);
                if (sort != null)
                    sortView.setText(sort.getName());
            });
        }
    }
}
