/*
 * Exercises MainActivity's five-tab shell, the My list badge and the background timeout that
 * reruns start-up. The helpers find the visible tab through the primary fragment of the
 * ViewPager's NestedFragmentPagerAdapter. That fragment's bottom fragment is the tab root and its
 * top fragment the screen last pushed. tap selects a tab and waits until the pager and that
 * fragment's view are ready, row scrolls the home feed to a row by alias, and visible searches a
 * view tree. The timeout test reaches into App by reflection to run its timer instead of waiting
 * ten minutes.
 */
package nl.brabetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.TimerTask;

import nl.brabetor.app.activity.LaunchActivity;
import nl.brabetor.app.activity.MainActivity;
import nl.brabetor.app.application.App;
import nl.brabetor.app.fragment.CategoriesFragment;
import nl.brabetor.app.fragment.FavoriteTabFragment;
import nl.brabetor.app.fragment.HomeFragment;
import nl.brabetor.app.fragment.NewItemsTabFragment;
import nl.brabetor.app.fragment.ShoppingListFragment;
import nl.brabetor.app.fragment.UserSettingsFragment;
import nl.brabetor.app.recyclerview.adapter.impl.FeedCollectionAdapter;
import nl.brabetor.app.service.realmEngine.BrabetorAsyncRealm;
import nl.brabetor.app.viewmodel.ChangeViewModel;
import nl.brabetor.app.viewpager.MainTabLayout;
import nl.brabetor.app.viewpager.NestedFragmentPagerAdapter;
import nl.brabetor.app.viewpager.TabContainerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class MainScreenTest extends AppTest {

    @Test
    public void tabsKeepTheirStacksAndBackGoesToTheFirstTab() {
        MainActivity main = openMain();
        MainTabLayout tabs = main.findViewById(R.id.tab_layout);
        Class<?>[] roots = {HomeFragment.class, NewItemsTabFragment.class, FavoriteTabFragment.class,
                ShoppingListFragment.class, UserSettingsFragment.class};
        String[] titles = {"Home", "New", "Favourites", "My list", "More"};
        // Walking from the last tab down to the first checks each title and root fragment and
        // leaves Home selected for the steps below.
        for (int i = roots.length - 1; i >= 0; i--) {
            tap(main, i);
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(android.R.id.text1)).getText());
            assertTrue(roots[i].getSimpleName(), roots[i].isInstance(tab(main).getTopFragment()));
        }

        // The categories row's title pushes the categories screen onto the Home stack; it stays over another tab.
        tapRowTitle(main, "all_categories");
        // Leaving for tab 4 and returning to tab 0 shows the Home stack kept its pushed
        // CategoriesFragment.
        tap(main, 4);
        tap(main, 0);
        assertTrue(tab(main).getTopFragment() instanceof CategoriesFragment);
        // Back pops the pushed screen first, returning Home to its root.
        main.onBackPressed();
        waitFor("home again", () -> tab(main).getTopFragment() instanceof HomeFragment);

        // Reselecting the tab pops its stack to the root.
        tapRowTitle(main, "all_categories");
        // Tab 0 is already selected here, so this tap is a reselection.
        tap(main, 0);
        waitFor("popped to the root", () -> tab(main).getTopFragment() == tab(main).getBottomFragment());

        // Back on another tab's root goes to the first tab, then leaves.
        tap(main, 2);
        main.onBackPressed();
        waitFor("first tab", () -> tabs.getSelectedTabPosition() == 0 && tab(main).getBottomFragment() instanceof HomeFragment);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void myListBadgeCountsTheShoppingList() {
        // Two list entries are stored before the screen opens so the badge is computed at
        // start-up; only the first, saved with false, is counted, hence 1.
        BrabetorAsyncRealm.saveShopItem(900, 2, false);
        BrabetorAsyncRealm.saveShopItem(901, 1, true);
        MainActivity main = openMain();
        TextView badge = ((MainTabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).getCustomView().findViewById(R.id.tab_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("entries not marked done", "1", badge.getText().toString());

        // Adding an offer from the home feed counts every entry.
        View row = row(main, "top_ten_offers");
        // A row can hold several add_list views; visible picks the first one actually shown.
        View add = visible(row, R.id.add_list);
        add.performClick();
        // Two saved entries plus the one just added make 3.
        waitFor("badge of 3", () -> "3".equals(badge.getText().toString()));

        // A synchronous item_change broadcast with what=flier must set the favourite-change flag
        // in the activity's ChangeViewModel, so the value can be read right after the call.
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent("item_change").putExtra("what", "flier"));
        assertEquals(Boolean.TRUE, new ViewModelProvider(main).get(ChangeViewModel.class).getFavoriteChangeViewModel().getValue());
    }

    @Test
    public void tenMinutesInTheBackgroundRelaunchesAndInvalidatesTheData() throws Exception {
        // A first launch runs the guest start-up; any started activity shows it is done, and the
        // queue is cleared so later checks see only new starts.
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        waitFor("guest tokens, onboarding", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        launch.pause().stop().destroy();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        // A short pause opens nothing.
        main.pause().stop();
        main.restart().resume();
        // No start with DATA_UPDATE_CODE was recorded after the short pause, so relaunch returns
        // null.
        assertNull(relaunch(main.get()));

        main.pause().stop();
        // The private timerTask set on stop must be due 600,000 ms, ten minutes, from now within
        // two seconds; running it directly replaces the wait.
        Field field = App.class.getDeclaredField("timerTask");
        field.setAccessible(true);
        TimerTask timer = (TimerTask) field.get(App.getInstance());
        assertEquals(600_000, timer.scheduledExecutionTime() - System.currentTimeMillis(), 2_000);
        timer.run();
        main.restart().resume();
        // On resume after the timer ran, MainActivity starts LaunchActivity for a result with
        // DATA_UPDATE_CODE and the hasParent flag.
        ShadowActivity.IntentForResult relaunch = relaunch(main.get());
        assertEquals(App.DATA_UPDATE_CODE, relaunch.requestCode);
        assertTrue(relaunch.intent.getBooleanExtra("hasParent", false));

        // The rerun start-up must finish itself with RESULT_OK rather than open a second
        // MainActivity, which the loop below checks across every recorded start.
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class, relaunch.intent).setup().get();
        waitFor("start-up done", again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            assertFalse("no second main screen", started.getComponent() != null && started.getComponent().getClassName().equals(MainActivity.class.getName()));
        // Delivering that result back to the main screen must mark its data invalidated.
        shadowOf(main.get()).receiveResult(relaunch.intent, Activity.RESULT_OK, null);
        assertTrue(main.get().didAppDataInvalidated());
    }

    /** The LaunchActivity the main screen started for a result, if any (other starts, e.g. the permission prompt, skipped). */
    private static ShadowActivity.IntentForResult relaunch(MainActivity main) {
        // Each read removes an entry from the queue, so starts read before the match are gone and
        // a second call only sees later ones.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; )
            if (next.requestCode == App.DATA_UPDATE_CODE) return next;
        return null;
    }

    private static TabContainerFragment tab(MainActivity main) {
        // The pager's adapter tracks the primary tab container, and each container keeps its own
        // stack of fragments.
        return ((NestedFragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.fragment_container)).getAdapter()).getPrimaryFragment();
    }

    private static void tap(MainActivity main, int position) {
        ((MainTabLayout) main.findViewById(R.id.tab_layout)).getTabAt(position).view.performClick();
        // The click only asks for the change; waiting on the pager item and a created view avoids
        // reading a tab that is still switching.
        waitFor("tab " + position, () -> ((ViewPager) main.findViewById(R.id.fragment_container)).getCurrentItem() == position
                && tab(main) != null && tab(main).getView() != null);
    }

    /** The home feed's row of this alias, scrolled into view. */
    private static View row(MainActivity main, String alias) {
        // The home feed is the Home tab's bottom fragment, so this only works while Home is the
        // selected tab.
        RecyclerView list = tab(main).getBottomFragment().getView().findViewById(R.id.recycler_view);
        waitFor("home feed", () -> list.getAdapter().getItemCount() > 0);
        int position = 0;
        while (!alias.equals(((FeedCollectionAdapter) list.getAdapter()).getItem(position).alias)) position++;
        list.scrollToPosition(position);
        int at = position;
        // A row scrolled to is bound only after layout, so its view holder is awaited before use.
        waitFor(alias + " row", () -> list.findViewHolderForAdapterPosition(at) != null);
        return list.findViewHolderForAdapterPosition(at).itemView;
    }

    private static void tapRowTitle(MainActivity main, String alias) {
        row(main, alias).findViewById(R.id.title).performClick();
        // A pushed screen makes the top fragment differ from the tab root.
        waitFor(alias + " screen", () -> tab(main).getTopFragment() != tab(main).getBottomFragment());
    }

    private static View visible(View view, int id) {
        // Depth-first, the view itself before its children; a hidden match is passed over but its
        // children are still searched, and null means no shown view has the id.
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = visible(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }
}
