package nl.brabetor.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import io.realm.Realm;
import nl.brabetor.app.activity.LaunchActivity;
import nl.brabetor.app.activity.MainActivity;
import nl.brabetor.app.activity.OnBoardingActivityDialog;
import nl.brabetor.app.activity.OnBoardingStoresActivity;
import nl.brabetor.app.activity.WelcomeActivity;
import nl.brabetor.app.dataModel.neww.FeedObject;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.fragment.HomeFragment;
import nl.brabetor.app.fragment.OfferFragment;
import nl.brabetor.app.fragment.base.BaseTabFragment;
import nl.brabetor.app.fragment.dialog.SortingBottomFragment;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.network.manager.NetworkManager;
import nl.brabetor.app.recyclerview.adapter.base.FeedRowAdapter;
import nl.brabetor.app.recyclerview.adapter.impl.FeedCollectionAdapter;
import nl.brabetor.app.recyclerview.viewholder.HorizontalListViewHolder;
import nl.brabetor.app.service.realmEngine.BrabetorAsyncRealm;
import nl.brabetor.app.settings.SettingsLocation;
import nl.brabetor.stub.api.ApiStandIn;

import okhttp3.Dispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the tests: the API stand-in runs in-process and the app is pointed at it (brabetor.api) before it
 * starts; each test begins as a new install (Robolectric gives fresh preferences and files, and the process-wide
 * Realm data and RealmRuntime view are emptied here).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ApiStandIn api;

    @BeforeClass
    public static void startApi() throws Exception {
        if (api == null) {
            api = new ApiStandIn(0).start();
            System.setProperty("brabetor.api", api.url());
        }
    }

    @Before
    public void newInstall() throws Exception {
        Field stores = Realm.class.getDeclaredField("STORES");
        stores.setAccessible(true);
        ((java.util.Map<?, ?>) stores.get(null)).clear();
        for (Field field : RealmRuntime.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        // SettingsLocation keeps the preferences of the first application it saw; a new install has its own.
        Field location = SettingsLocation.class.getDeclaredField("mInstance");
        location.setAccessible(true);
        location.set(null, null);
        // Likewise LocalBroadcastManager, which would still deliver to the receivers of earlier tests' screens.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        RequestManager.rememberedStories.clear();
        SortingBottomFragment.sortOptionsCache.clear();
        RequestManager.watchedStoryObjects.clear();
        HomeFragment.storyIsOpen = false;
        BaseTabFragment.BLOCK_INVALIDATE = false;
        // An offer sheet an earlier test left open would keep home from counting its page views.
        ReflectionHelpers.setStaticField(OfferFragment.class, "isOfferOpen", false);
        OfferFragment.setDismissListener(null);
        OfferFragment.setPreviousDismissListener();
    }

    /**
     * Ends the test's work before its application goes: the requests in flight and the Realm writes finish, their
     * main-looper work running now rather than in a later test (where it would still reach this test's views).
     * App.onCreate sets Picasso's singleton once per application and the static outlives each test's application:
     * it is dropped, and its image loads stop.
     */
    @After
    public void endPendingWork() throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        Dispatcher calls = NetworkManager.getSingleClient().dispatcher();
        ExecutorService writes = ReflectionHelpers.getStaticField(BrabetorAsyncRealm.class, "WRITER");
        long deadline = System.currentTimeMillis() + 20_000;
        do {
            Thread.sleep(5);
            main.idle();
            writes.submit(() -> { }).get();
        } while ((calls.runningCallsCount() + calls.queuedCallsCount() > 0 || !main.isIdle()) && System.currentTimeMillis() < deadline);
        assertTrue("the test's requests ended", calls.runningCallsCount() + calls.queuedCallsCount() == 0 && main.isIdle());
        Picasso picasso = ReflectionHelpers.getStaticField(Picasso.class, "singleton");
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        if (picasso != null) {
            picasso.shutdown();
            ((Thread) ReflectionHelpers.getField(ReflectionHelpers.getField(picasso, "dispatcher"), "dispatcherThread")).join(5000);
        }
    }

    /** Lets the app run (main looper, its clock with the real one, answers from the stand-in) until done holds. */
    protected static void waitFor(String what, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("waited for " + what, done.getAsBoolean());
    }

    /** Lets the app run for the given time, by the real clock (answers) and by the main looper's (timers, animations). */
    protected static void run(long millis) {
        long end = System.currentTimeMillis() + millis, clockEnd = SystemClock.uptimeMillis() + millis;
        waitFor("time", () -> System.currentTimeMillis() >= end && SystemClock.uptimeMillis() >= clockEnd);
    }

    /** Starts the next activity the app started, as the system would; fails when it is not of the given type. */
    protected static <T extends Activity> T next(Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(type.getSimpleName() + " started", () -> {
            if (started[0] == null) started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started[0] != null;
        });
        assertTrue("started " + started[0], started[0].getComponent().getClassName().equals(type.getName()));
        ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
        return controller.get();
    }

    /**
     * Goes from the launcher to MainActivity as a new user would: "not now" on the location chooser, then on the
     * favourite-stores step the stores at the given rows and "continue" (no rows: "skip").
     */
    protected static MainActivity openMain(int... storeRows) {
        Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        next(OnBoardingActivityDialog.class);
        waitFor("location chooser", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.action_cancel).performClick();
        OnBoardingStoresActivity step = next(OnBoardingStoresActivity.class);
        RecyclerView stores = step.findViewById(R.id.rv);
        waitFor("stores to pick", () -> stores.getChildCount() > 0);
        for (int row : storeRows)
            stores.getChildAt(row).performClick();
        step.findViewById(storeRows.length > 0 ? R.id.okButton : R.id.tab_skip).performClick();
        if (storeRows.length > 0)
            next(WelcomeActivity.class);
        return next(MainActivity.class);
    }

    /** The last shown (visible and resumed: on the current tab) fragment of the given type, searched through the child fragments; null when none. */
    protected static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        return shown(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T shown(List<Fragment> fragments, Class<T> type) {
        T found = null;
        for (Fragment f : fragments)
            if (f.isVisible() && f.isResumed()) {
                T inner = shown(f.getChildFragmentManager().getFragments(), type);
                found = inner != null ? inner : type.isInstance(f) ? type.cast(f) : found;
            }
        return found;
    }

    /** The items that the grid fragment's list shows, in order. */
    protected static List<ItemTypeV2> gridItems(Fragment grid) {
        List<ItemTypeV2> items = new ArrayList<>();
        RecyclerView list = grid.getView() != null ? grid.getView().findViewById(R.id.recycler_view) : null;
        if (list != null && list.getAdapter() instanceof ConcatAdapter)
            for (RecyclerView.Adapter<?> part : ((ConcatAdapter) list.getAdapter()).getAdapters())
                for (int i = 0; part instanceof FeedRowAdapter && i < part.getItemCount(); i++)
                    if (((FeedRowAdapter) part).getItem(i) != null) items.add(((FeedRowAdapter) part).getItem(i));
        return items;
    }

    /** The names of the grid's items, in order. */
    protected static List<String> gridNames(Fragment grid) {
        List<String> names = new ArrayList<>();
        gridItems(grid).forEach(item -> names.add(item.name));
        return names;
    }

    /** The texts the views with that id under root show, in layout order. */
    protected static List<String> textsOf(View root, int id) {
        List<String> texts = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView)
            texts.add(((TextView) root).getText().toString());
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            texts.addAll(textsOf(((ViewGroup) root).getChildAt(i), id));
        return texts;
    }

    /** Goes to MainActivity (onboarding skipped) and waits for the home feed's rows. */
    protected static HomeFragment openHome() {
        MainActivity main = openMain();
        HomeFragment[] home = new HomeFragment[1];
        waitFor("home feed", () -> (home[0] = shown(main, HomeFragment.class)) != null && homeRows(home[0]).getItemCount() > 5);
        return home[0];
    }

    protected static FeedCollectionAdapter homeRows(HomeFragment home) {
        return (FeedCollectionAdapter) ((RecyclerView) home.requireView().findViewById(R.id.recycler_view)).getAdapter();
    }

    /** The home feed with that alias; null when none. */
    protected static FeedObject homeFeed(HomeFragment home, String alias) {
        return homeRows(home).getItems().stream().filter(f -> alias.equals(f.alias)).findFirst().orElse(null);
    }

    /** The card list of the home row with that alias, scrolled into view. */
    protected static RecyclerView homeRow(HomeFragment home, String alias) {
        RecyclerView list = home.requireView().findViewById(R.id.recycler_view);
        int position = homeRows(home).getItems().indexOf(homeFeed(home, alias));
        list.scrollToPosition(position);
        waitFor(alias + " row", () -> list.findViewHolderForAdapterPosition(position) != null);
        return ((HorizontalListViewHolder) list.findViewHolderForAdapterPosition(position)).nestedListView;
    }

    /** Gets the install its guest tokens, as LaunchActivity does on a first launch. */
    protected static void guestToken() {
        nl.brabetor.app.settings.User user = nl.brabetor.app.settings.User.getInstance(RuntimeEnvironment.getApplication());
        nl.brabetor.app.network.manager.request.AuthRequestManager.getAnonymousTokens(
                new nl.brabetor.app.network.SimpleNetCallback<nl.brabetor.app.dataModel.ModelUserInfo>() {
                    @Override
                    public void onSuccess(nl.brabetor.app.dataModel.ModelUserInfo info, int statusCode) {
                        user.updateUserInfo(info);
                    }
                });
        waitFor("guest token", user::hasToken);
    }
}
