package nl.brabetor.app.viewpager;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per tab, each a TabContainerFragment holding that tab's own stack of fragments over
 * its root. Only the current page is resumed, so a tab root sees onResume when its tab is shown.
 */
public class NestedFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<Class<? extends Fragment>> rootFragments = new ArrayList<>();
    private final List<CharSequence> titles = new ArrayList<>();
    private TabContainerFragment primaryFragment;

    public NestedFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle savedInstanceState) {
                if (f instanceof TabContainerFragment) {
                    NestedFragmentPagerAdapter.this.onFragmentViewCreated(f);
                }
            }
        }, false);
    }

    /**
     * Adds a page whose stack starts with a new instance of rootFragment.
     */
    public void addPage(Class<? extends Fragment> rootFragment, CharSequence title) {
        rootFragments.add(rootFragment);
        titles.add(title);
        notifyDataSetChanged();
    }

    /**
     * Called once a page's container has created its view, after its root fragment was added.
     */
    public void onFragmentViewCreated(Fragment fragment) {
    }

    /**
     * The current page's container, or null before the pager has shown a page.
     */
    public TabContainerFragment getPrimaryFragment() {
        return primaryFragment;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        primaryFragment = (TabContainerFragment) object;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return TabContainerFragment.newInstance(rootFragments.get(position));
    }

    @Override
    public int getCount() {
        return rootFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
