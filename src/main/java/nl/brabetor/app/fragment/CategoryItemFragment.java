/*
 * Shows one category as two grid pages, flyers and offers. instance puts the name and id into the
 * arguments. The page factories build each grid's URL from that id, and bind labels the pages with
 * the translated titles.
 */
package nl.brabetor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import nl.brabetor.app.R;
import nl.brabetor.app.application.App;
import nl.brabetor.app.fragment.base.BaseFragment;
import nl.brabetor.app.fragment.base.SubPages;

/**
 * One category's flyers (btn_first) and offers (btn_second). A deep link opens it by id alone,
 * with an empty name.
 */
public class CategoryItemFragment extends BaseFragment {

    /**
     * Both factories read the id through the arguments, so they work only once instance has set
     * them. Neither grid gets a header, so each hides its nav bar; only the offers grid gets the
     * sort row, starting on "newest".
     */
    private final SubPages pages = new SubPages(this,
            () -> ItemGridScreenFragment.instance("categories/" + categoryId() + "/flyers", null, null, null),
            () -> ItemGridScreenFragment.instance("categories/" + categoryId() + "/offers", null, "offer", "newest"));

    /** The category is loaded by id; slug is not needed for that. */
    public static Fragment instance(String name, int id, String slug) {
        CategoryItemFragment fragment = new CategoryItemFragment();
        Bundle args = new Bundle();
        args.putString("internal_header", name);
        args.putInt("item_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    private int categoryId() {
        // requireArguments throws without arguments, and a missing "item_id" reads as 0; id 12
        // gives "categories/12/flyers".
        return requireArguments().getInt("item_id");
    }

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
}
