/*
 * Static view helpers for the main screen and its fragments. configureTabs fills the pager and
 * gives each tab an inflated custom view, and setBadge and hideBadge later look up the badge
 * inside those views. That makes them no-ops until configureTabs has run. The rest covers intent
 * extras, keyboard hiding, dp conversion, deferring work past a RecyclerView layout pass,
 * content-relative bounds for tooltips, tablet detection and detaching a view.
 */
package nl.brabetor.app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import nl.brabetor.app.R;
import nl.brabetor.app.application.App;
import nl.brabetor.app.fragment.FavoriteTabFragment;
import nl.brabetor.app.fragment.HomeFragment;
import nl.brabetor.app.fragment.NewItemsTabFragment;
import nl.brabetor.app.fragment.ShoppingListFragment;
import nl.brabetor.app.fragment.UserSettingsFragment;
import nl.brabetor.app.viewpager.MainTabLayout;
import nl.brabetor.app.viewpager.NestedFragmentPagerAdapter;
import nl.brabetor.app.webservice.translationService.model.Map;

public class ViewUtil {

    /** False for a null intent, as onActivityResult may hand one. */
    public static boolean getBoolean(Intent intent, String key) {
        // getBooleanExtra also yields false when the extra is missing.
        return intent != null && intent.getBooleanExtra(key, false);
    }

    /**
     * The main screen's five tabs, in this order: Home, New, Favourites, My list, More. Each tab
     * shows its title and a badge (hidden until setBadge).
     */
    public static void configureTabs(MainTabLayout tabLayout, ViewPager pager, NestedFragmentPagerAdapter adapter) {
        Map t = App.translations();
        // The addPage order fixes tab positions, so setBadge's tabPosition 3 means My list and 4
        // means More.
        adapter.addPage(HomeFragment.class, t.HOME);
        adapter.addPage(NewItemsTabFragment.class, t.NEW);
        adapter.addPage(FavoriteTabFragment.class, t.FAVORITES);
        adapter.addPage(ShoppingListFragment.class, t.MY_LIST);
        adapter.addPage(UserSettingsFragment.class, t.MORE);
        // The adapter must be set before setupWithViewPager, which creates one tab per adapter
        // page.
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // attachToRoot is false because tab.setCustomView attaches the view itself.
            View tabView = LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.main_tab_item, tabLayout, false);
            ((TextView) tabView.findViewById(android.R.id.text1)).setText(adapter.getPageTitle(i));
            tab.setCustomView(tabView);
        }
    }

    public static void setBadge(int tabPosition, MainTabLayout tabLayout, String text) {
        // Null when the position has no tab or the tab has no custom view, so the call is then
        // ignored.
        TextView badge = badgeView(tabPosition, tabLayout);
        if (badge != null) {
            badge.setText(text);
            badge.setVisibility(View.VISIBLE);
        }
    }

    public static void hideBadge(int tabPosition, MainTabLayout tabLayout) {
        TextView badge = badgeView(tabPosition, tabLayout);
        if (badge != null) {
            badge.setVisibility(View.GONE);
        }
    }

    private static TextView badgeView(int tabPosition, TabLayout tabLayout) {
        TabLayout.Tab tab = tabLayout.getTabAt(tabPosition);
        return tab != null && tab.getCustomView() != null ? tab.getCustomView().findViewById(R.id.tab_badge) : null;
    }

    public static void hideKeyBoard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies a window token for the hide request.
        View target = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
    }

    /** With the device's display metrics, for code that has no Context at hand. */
    public static int dpToPx(float dp) {
        // System metrics ignore any app-level display override; at density 1.5, 3dp gives 4.5,
        // which Math.round turns into 5px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Runs the job now, or, while the RecyclerView computes a layout (when adapter notifications
     * throw), once that pass is over.
     */
    public static void postJobInRecyclerView(Runnable job, RecyclerView recyclerView) {
        if (recyclerView.isComputingLayout()) {
            // Reposting re-checks on a later main-thread message and may loop several times until
            // the layout pass ends.
            recyclerView.post(() -> postJobInRecyclerView(job, recyclerView));
        } else {
            job.run();
        }
    }

    /** The view's bounds relative to the activity's content view, where tooltips are drawn. */
    public static Rect getViewBoundsInActivity(Activity activity, View view) {
        int[] viewLocation = new int[2];
        int[] contentLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        activity.findViewById(android.R.id.content).getLocationInWindow(contentLocation);
        // Both locations are window coordinates, so subtracting removes the offset above the
        // content view; a view at (40, 300) with content at (0, 80) gives left 40 and top 220.
        int left = viewLocation[0] - contentLocation[0];
        int top = viewLocation[1] - contentLocation[1];
        // Uses the view's laid-out size, so scale or other transforms are not reflected.
        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }

    /** Large and extra-large screens count as tablets. */
    public static boolean isTablet(Context context) {
        // The mask isolates the size bits; LARGE and XLARGE are the highest values, so >= covers
        // both, while an undefined size (0) counts as not a tablet.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void removeSelfFromParent(View view) {
        // A null view, a detached view or a non-ViewGroup parent leaves nothing to do; ToolTip
        // relies on this to close an overlay that may not exist.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
