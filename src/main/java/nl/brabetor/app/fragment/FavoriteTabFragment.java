package nl.brabetor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import nl.brabetor.app.R;
import nl.brabetor.app.application.App;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.fragment.base.BaseFragment;
import nl.brabetor.app.fragment.base.BaseTabFragment;
import nl.brabetor.app.fragment.base.SubPages;
import nl.brabetor.app.interfaces.FavoritesListener;
import nl.brabetor.app.viewmodel.ChangeViewModel;

/**
 * The Favourites tab: the favourite stores (btn_first; a heart unfollows) and the followed topics
 * (btn_second, FavoriteTopicsFragment). Both reload each time the tab is resumed or a
 * favourite changes.
 */
public class FavoriteTabFragment extends BaseTabFragment implements FavoritesListener {

    private final SubPages pages = new SubPages(this,
            () -> ItemGridScreenFragment.instance("user/favorites/stores", null, null, null),
            FavoriteTopicsFragment::new);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sub_pages, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pages.bind(view, App.translations().STORES, App.translations().TOPICS);
        // A favourite changed on another screen (a topic's header, a flyer): both pages load again.
        new ViewModelProvider(requireActivity()).get(ChangeViewModel.class).getFavoriteChangeViewModel().observe(getViewLifecycleOwner(), changed -> invalidate());
    }

    @Override
    protected void configureNavBar(View view) {
        super.configureNavBar(view);
        ((TextView) view.findViewById(R.id.nav_title)).setText(App.translations().FAVORITES);
    }

    /** tabId: R.id.btn_first (stores) or R.id.btn_second (topics). */
    public void selectTab(int tabId) {
        pages.select(tabId == R.id.btn_first ? 0 : 1);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (pages.get(0) instanceof BaseFragment)
            ((BaseFragment) pages.get(0)).invalidate();
        // The topics page loads its list with its view, so a new view loads it again.
        Fragment topics = pages.get(1);
        if (topics != null) {
            getChildFragmentManager().beginTransaction().detach(topics).commitNowAllowingStateLoss();
            getChildFragmentManager().beginTransaction().attach(topics).commitNowAllowingStateLoss();
        }
    }

    /** A heart in the topics page. */
    @Override
    public void onItemBookmark(ItemTypeV2 item) {
        changeFavoriteState(item);
    }

    @Override
    protected void onFavoriteResult(ItemTypeV2 item) {
        invalidate();
    }
}
