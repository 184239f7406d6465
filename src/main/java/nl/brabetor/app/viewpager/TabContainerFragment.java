package nl.brabetor.app.viewpager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import nl.brabetor.app.R;
import nl.brabetor.app.fragment.base.BaseFragment;
import nl.brabetor.app.helper.SearchController;

/**
 * One tab's page: a stack of child fragments over the tab's root fragment. Each added fragment is
 * a back-stack entry of the child fragment manager and hides the one below it until popped.
 */
public class TabContainerFragment extends Fragment {
    private static final String ARG_ROOT = "root_fragment";
    private static final String TAG_ROOT = "root";

    static TabContainerFragment newInstance(Class<? extends Fragment> rootFragment) {
        TabContainerFragment fragment = new TabContainerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ROOT, rootFragment.getName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored container gets its stack back from the saved state.
        if (savedInstanceState == null) {
            FragmentManager fm = getChildFragmentManager();
            Fragment root = fm.getFragmentFactory().instantiate(requireContext().getClassLoader(), requireArguments().getString(ARG_ROOT));
            fm.beginTransaction().add(R.id.tab_container, root, TAG_ROOT).commitNow();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.setId(R.id.tab_container);
        return layout;
    }

    /**
     * Pushes fragment onto this tab's stack, sliding it in when animate is true.
     */
    public void addFragment(Fragment fragment, boolean animate) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.slide_in_right, 0, 0, R.anim.slide_out_right);
        }
        Fragment top = getTopFragment();
        if (top != null) {
            transaction.hide(top);
        }
        transaction.add(R.id.tab_container, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    public void popAllFragments() {
        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Pops to the root and also closes a search opened over the root.
     */
    public void popAllFragmentsAndOverlaySearches() {
        popAllFragments();
        Fragment root = getBottomFragment();
        if (root instanceof BaseFragment) {
            SearchController searchController = ((BaseFragment) root).searchController;
            if (searchController != null && searchController.isOpened()) {
                searchController.closeAndClearSearch();
            }
        }
    }

    public Fragment getTopFragment() {
        return getChildFragmentManager().findFragmentById(R.id.tab_container);
    }

    /**
     * The tab's root fragment.
     */
    public Fragment getBottomFragment() {
        return getChildFragmentManager().findFragmentByTag(TAG_ROOT);
    }

    /**
     * Pops the top fragment; false when only the root is left.
     */
    public boolean onBackPressed() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {
            return false;
        }
        fm.popBackStack();
        return true;
    }
}
