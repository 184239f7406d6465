/*
 * Starts LaunchActivity under Robolectric and follows where start-up leads: onboarding on a first
 * launch, or the main screen's home feed for a returning user. The tests check the splash's
 * "Latest update" text against save times written to shared preferences. They also cover token
 * refresh when expires_at is zero, the translation cache and its backup, and the promotion
 * banner's click targets. Some tests edit ApiStandIn's data JSON in place through reflection and
 * put the original value back in a finally block, so later tests see the data unchanged.
 */
package nl.brabetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import nl.brabetor.app.activity.LaunchActivity;
import nl.brabetor.app.activity.MainActivity;
import nl.brabetor.app.activity.OnBoardingActivityDialog;
import nl.brabetor.app.activity.WebViewActivity;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.Tag;
import nl.brabetor.app.dataModel.neww.FeedObject;
import nl.brabetor.app.dataModel.neww.TypeFakeEmptyFav;
import nl.brabetor.app.flyer.FlyerActivity;
import nl.brabetor.app.fragment.HomeFragment;
import nl.brabetor.app.helper.SharedPreferencesHelper;
import nl.brabetor.app.promotion.PromotionHandler;
import nl.brabetor.app.recyclerview.adapter.impl.FeedCollectionAdapter;
import nl.brabetor.app.service.realmEngine.BrabetorAsyncRealm;
import nl.brabetor.app.service.realmEngine.RealmDataService;
import nl.brabetor.app.settings.User;
import nl.brabetor.app.webservice.translationService.controller.GetTranslationRequestController;
import nl.brabetor.stub.api.ApiStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartUpTest extends AppTest {
    /**
     * One hour in milliseconds, used to set the last-save time back into the past.
     */
    private static final long HOUR = 3600_000L;
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchReachesOnboarding() {
        LaunchActivity launch = launch();
        // On a first launch no save time is stored yet, and the splash text reads "first time".
        assertEquals("Latest update: first time", ((TextView) launch.findViewById(R.id.updateTime)).getText().toString());
        next(OnBoardingActivityDialog.class);
        User user = User.getInstance(app);
        // After the first launch the user holds guest tokens whose access token has not yet
        // expired.
        assertTrue("anonymous tokens", user.hasToken() && user.isGuestUser() && !user.isAccessTokenExpired());
        // The promotion banner's impression must be sent with this install's identifier.
        assertTrue(sent("impression", "summer-savings"));
    }

    @Test
    public void leavingTheSplashHoldsStartUpUntilItIsBack() {
        // The controller is kept so the test can pause and resume the activity by hand.
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        waitFor("banner shown", () -> sent("impression", "summer-savings"));
        launch.pause();
        // While the splash is paused, 4000 ms pass and no activity is started.
        run(4000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        launch.resume();
        next(OnBoardingActivityDialog.class);
    }

    @Test
    public void returningUserReachesHomeFeed() throws Exception {
        // A first run to the main screen gives the user tokens. The activities it started are then
        // cleared, so only those started by the launch below remain to be read.
        openMain();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        String token = User.getInstance(app).getAccessToken();
        // The last save was 13 hours and one minute ago, and the splash shows "13 hours ago", so
        // the extra minute does not round up to 14.
        SharedPreferencesHelper.putLong(app, "save_data_calendar", System.currentTimeMillis() - 13 * HOUR - 60_000);
        assertEquals("Latest update: 13 hours ago", ((TextView) launch().findViewById(R.id.updateTime)).getText().toString());
        List<FeedObject> feed = homeFeed(next(MainActivity.class));
        assertEquals(List.of("stories", "favorite_stores", "newest", "top_ten_offers", "ad", "spotlight", "trending_offers",
                "featured_store", "all_categories", "popular_product_keywords", "recommended_offers"), aliases(feed));
        assertTrue("favourite stores placeholder", feed.get(1).items.get(0) instanceof TypeFakeEmptyFav);
        assertEquals("a valid token is kept", token, User.getInstance(app).getAccessToken());

        // A good stories reply without stories still shows the feed.
        JsonObject data = standInData();
        // The original stories array is kept so the finally block can restore it, because the data
        // object behind the api field is shared.
        JsonArray stories = data.getAsJsonArray("stories");
        data.add("stories", new JsonArray());
        try {
            launch();
            List<String> rows = aliases(homeFeed(next(MainActivity.class)));
            // Without stories, "newest" moves up to index 1, right after favorite_stores.
            assertEquals("newest", rows.get(1));
            assertFalse(rows.contains("stories"));
        } finally {
            data.add("stories", stories);
        }
    }

    @Test
    public void expiredTokenIsRefreshedAndStartUpGoesOnEvenWhenRefused() {
        openMain();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        User user = User.getInstance(app);
        SharedPreferences prefs = app.getSharedPreferences("user", Context.MODE_PRIVATE);
        // The refresh token is read before the launch so the test can check that it gets replaced.
        String refresh = user.getRefreshToken();
        // Setting expires_at to 0 makes the access token count as expired on this launch.
        prefs.edit().putLong("expires_at", 0).apply();
        // A save time ten days back is shown as "a week ago".
        SharedPreferencesHelper.putLong(app, "save_data_calendar", System.currentTimeMillis() - 10 * 24 * HOUR);
        assertEquals("Latest update: a week ago", ((TextView) launch().findViewById(R.id.updateTime)).getText().toString());
        next(MainActivity.class);
        assertNotEquals(refresh, user.getRefreshToken());
        assertFalse(user.isAccessTokenExpired());

        // An unknown refresh token cannot be exchanged. Start-up still reaches MainActivity, and
        // the access token stays expired.
        prefs.edit().putLong("expires_at", 0).putString("refresh_token", "rt-unknown").apply();
        launch();
        next(MainActivity.class);
        assertTrue(user.isAccessTokenExpired());
    }

    @Test
    public void translationsAreCachedAndBackedUp() {
        launch();
        next(OnBoardingActivityDialog.class);
        // checkIfAppUpdate returns false right after start-up has stored a set for this app
        // version.
        assertFalse("fresh set stored", GetTranslationRequestController.checkIfAppUpdate(app));
        // There is one flag per initRequest call. Index 1 starts true so that the later wait ends
        // only when its callback reports false.
        boolean[] cached = new boolean[2];
        GetTranslationRequestController.initRequest((fromCache, model) -> cached[0] = fromCache);
        assertTrue("served from the cache", cached[0]);

        // A cached set that lacks a text gets it from the backup.
        BrabetorAsyncRealm.updateTranslations("{\"map\":{\"HOME\":null}}");
        // The test waits for the rewritten cache to show through RealmDataService before going on.
        waitFor("cache rewritten", () -> RealmDataService.getTranslationData().getMap().HOME == null);
        // With the in-memory model cleared, App.translations() has to build it again, and HOME
        // still reads "Home".
        App.getInstance().setTranslationModel(null);
        assertEquals("Home", App.translations().HOME);

        // After an app update the set comes from the server again.
        app.getSharedPreferences("translations_app_version", Context.MODE_PRIVATE).edit().putLong("translations_app_version", -5).apply();
        cached[1] = true;
        GetTranslationRequestController.initRequest((fromCache, model) -> cached[1] = fromCache);
        waitFor("server set", () -> !cached[1]);
    }

    @Test
    public void promotionClickOpensItsTarget() throws Exception {
        LaunchActivity launch = launch();
        waitFor("banner shown", () -> sent("impression", "summer-savings"));
        // Tapping the splash banner opens flyer 101 at a positive page id and finishes the splash.
        launch.findViewById(R.id.banner_image).performClick();
        Intent flyer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FlyerActivity.class.getName(), flyer.getComponent().getClassName());
        assertEquals(101, flyer.getIntExtra(Tag.FLYER_ID, -1));
        assertTrue(flyer.getIntExtra(Tag.FLYER_PAGE_ID, -1) > 0);
        assertTrue(launch.isFinishing());
        waitFor("click sent", () -> sent("button-click", "summer-savings"));

        // The promotion's link is swapped for each case below, and the original link goes back in
        // the finally block.
        JsonObject promotion = standInData().getAsJsonObject("promotion");
        JsonObject link = promotion.getAsJsonObject("link");
        try {
            // A MY_LIST link gives view_mode "view_tab" with tab index 3 as f_data_id, and a STORE
            // link passes its id the same way.
            Intent myList = clickPromotion(promotion, "{type:MY_LIST}");
            assertEquals("view_tab", myList.getStringExtra("view_mode"));
            assertEquals(3, myList.getIntExtra("f_data_id", 0));
            assertEquals(4, clickPromotion(promotion, "{type:STORE,id:4}").getIntExtra("f_data_id", 0));
            // An external website opens through MainActivity with the URL as f_data_extra. Without
            // external it opens WebViewActivity, and with no url onClicked gets no intent, so null
            // is returned.
            Intent site = clickPromotion(promotion, "{type:WEBSITE,url:'https://example.org/a',external:true}");
            assertEquals(MainActivity.class.getName(), site.getComponent().getClassName());
            assertEquals("https://example.org/a", site.getStringExtra("f_data_extra"));
            Intent page = clickPromotion(promotion, "{type:WEBSITE,url:'https://example.org/a'}");
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertNull(clickPromotion(promotion, "{type:WEBSITE}"));
        } finally {
            promotion.add("link", link);
        }
    }

    private static LaunchActivity launch() {
        // Each call builds a fresh LaunchActivity with a MAIN intent and takes it through
        // Robolectric's setup(), which covers create, start and resume.
        return Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /** Whether the stand-in got the click-stream event of this install. */
    private static boolean sent(String kind, String name) {
        // An event matches only if its kind, its name and the body's "identifier" all match, the
        // last against App.getAppUUid().
        return api.events().stream().anyMatch(e -> e.kind().equals(kind) && e.name().equals(name)
                && App.getAppUUid().equals(e.body().get("identifier").getAsString()));
    }

    private static JsonObject standInData() throws Exception {
        // Reads ApiStandIn's private data field through reflection. The JsonObject returned is the
        // object the field holds, so edits to it stay in place until they are reverted.
        Field data = ApiStandIn.class.getDeclaredField("data");
        data.setAccessible(true);
        return (JsonObject) data.get(api);
    }

    /** Serves the promotion with this link, lets its banner load, taps it and returns what it opens. */
    private Intent clickPromotion(JsonObject promotion, String link) {
        // JsonParser.parseString parses leniently, which accepts the unquoted keys and
        // single-quoted strings in these links.
        promotion.add("link", JsonParser.parseString(link));
        // A new, detached ImageView takes the banner, so no activity is needed.
        ImageView banner = new ImageView(app);
        // Arrays let the anonymous callback set values that the method reads afterwards. opened
        // stays null when the click yields no target.
        Intent[] opened = new Intent[1];
        boolean[] loaded = new boolean[1];
        PromotionHandler.getPromotionInfo(banner, new PromotionHandler.Callback() {
            @Override
            public void onImageLoaded() {
                loaded[0] = true;
            }

            @Override
            public void onFailedToLoad() {
            }

            @Override
            public void onClicked(Intent intent) {
                opened[0] = intent;
            }
        });
        waitFor("banner loaded", () -> loaded[0]);
        banner.performClick();
        return opened[0];
    }

    private static List<FeedObject> homeFeed(MainActivity main) {
        RecyclerView list = shown(main, HomeFragment.class).getView().findViewById(R.id.recycler_view);
        // The adapter starts empty, so the test waits for the first items before returning the
        // adapter's list.
        waitFor("home feed", () -> list.getAdapter().getItemCount() > 0);
        return ((FeedCollectionAdapter) list.getAdapter()).getItems();
    }

    private static List<String> aliases(List<FeedObject> feed) {
        return feed.stream().map(f -> f.alias).collect(Collectors.toList());
    }
}
