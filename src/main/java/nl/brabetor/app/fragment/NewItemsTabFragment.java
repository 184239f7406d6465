package nl.brabetor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.brabetor.app.R;
import nl.brabetor.app.application.App;
import nl.brabetor.app.dataModel.ModelSort;
import nl.brabetor.app.fragment.base.BaseTabFragment;
import nl.brabetor.app.fragment.base.SubPages;

/**
 * The New tab: the newest flyers (sub-tab 0) and offers (sub-tab 1) near the chosen place, each
 * a sorted grid.
 */
public class NewItemsTabFragment extends BaseTabFragment {

    /** The sort alias of each sub-tab, used when its grid is created. */
    private final String[] sorts = {"newest", "newest"};
    private final SubPages pages = new SubPages(this,
            () -> ItemGridScreenFragment.instance("flyers", null, "flyer", sorts[0]),
            () -> ItemGridScreenFragment.instance("offers", null, "offer", sorts[1]));

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sub_pages, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pages.bind(view, App.translations().FLYERS, App.translations().OFFERS);
    }

    @Override
    protected void configureNavBar(View view) {
        super.configureNavBar(view);
        ((TextView) view.findViewById(R.id.nav_title)).setText(App.translations().NEW);
    }

    /** Shows sub-tab position (0 flyers, 1 offers) sorted by sort. */
    public void selectTab(int position, ModelSort sort) {
        sorts[position] = sort.getAlias();
        pages.select(position);
        if (pages.get(position) instanceof ItemGridScreenFragment)
            ((ItemGridScreenFragment) pages.get(position)).setSort(sort);
    }
}
