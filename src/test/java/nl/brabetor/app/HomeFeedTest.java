/*
 * Drives the home screen through four scenarios: paging a row by scrolling to its last card,
 * hearting a store as a guest and then removing the heart, running a search that also fills the
 * history, and giving the row builder a hand-built DiscoverV2. Each test starts from openHome.
 * Loading and clicks finish asynchronously, so each outcome is polled with waitFor rather than
 * asserted at once. The api request log proves which calls were sent.
 */
package nl.brabetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import nl.brabetor.app.activity.MainActivity;
import nl.brabetor.app.application.App;
import nl.brabetor.app.activity.WelcomeActivity;
import nl.brabetor.app.dataModel.neww.AdViewContainer;
import nl.brabetor.app.dataModel.neww.DiscoverV2;
import nl.brabetor.app.dataModel.neww.FeedObject;
import nl.brabetor.app.dataModel.neww.TypeFakeEmptyFav;
import nl.brabetor.app.fragment.HomeFragment;
import nl.brabetor.app.fragment.OfferFragment;
import nl.brabetor.app.service.realmEngine.RealmDataService;

import org.junit.Test;

/** The home feed in use (paging rows, favourites, search) and the rules of its rows. */
public class HomeFeedTest extends AppTest {
    @Test
    public void scrollingARowPagesInMoreWithItsScrollId() {
        HomeFragment home = openHome();
        FeedObject recommended = homeFeed(home, "recommended_offers");
        // Page size and scroll id are read before scrolling, because the next page grows this same
        // element list and the request must carry the id that was current before paging.
        int first = recommended.getElements().size();
        String scrollId = recommended.scrollId;
        RecyclerView cards = homeRow(home, "recommended_offers");
        // Scrolling to index first - 1, the last loaded card, is what asks for the next page; with
        // 10 loaded cards that is position 9.
        cards.scrollToPosition(first - 1);
        waitFor("next page", () -> recommended.getElements().size() > first);
        assertTrue(api.requests().stream().anyMatch(r -> r.contains("discover/v2/recommended_offers") && r.contains("scroll_id=" + scrollId)));
        // Position first is the first card of the new page, so its name must appear once the
        // adapter binds it.
        cards.scrollToPosition(first);
        waitFor("the new cards shown", () -> textsOf(cards, R.id.name).contains(recommended.getElements().get(first).name));
    }

    @Test
    public void heartOnAStoreFillsAndEmptiesTheFavouritesCard() {
        HomeFragment home = openHome();
        MainActivity main = (MainActivity) home.requireActivity();
        RecyclerView store = homeRow(home, "featured_store");
        String name = textsOf(store, R.id.name).get(0);
        // The heart on the first featured store; its name was captured above so the favourites row
        // can be matched against it.
        store.getChildAt(0).findViewById(R.id.like_btn).performClick();
        // A guest is asked to sign in first (the stand-in goes on at once); then the heart is added, and the snack bar says so.
        WelcomeActivity welcome = next(WelcomeActivity.class);
        // Feeding RESULT_OK back from the welcome screen lets the pending favourite go through.
        shadowOf(main).receiveResult(welcome.getIntent(), Activity.RESULT_OK, null);
        RecyclerView favourites = homeRow(home, "favorite_stores");
        // The favourites row must hold exactly that one store, with no placeholder beside it.
        waitFor("store in the card", () -> textsOf(favourites, R.id.name).equals(List.of(name)));
        TextView snackBar = main.findViewById(R.id.layoutMessage);
        waitFor("added snack bar", () -> App.translations().getFLYERADDFAVORITEMESSAGE().equals(snackBar.getText().toString()));

        // Once a favourite, the heart removes it: the snack bar says so and the card has its placeholder again.
        homeRow(home, "featured_store").getChildAt(0).findViewById(R.id.like_btn).performClick();
        waitFor("snack bar", () -> App.translations().getFLYERDELETEFAVORITEMESSAGE().equals(snackBar.getText().toString()));
        // homeRow is called again so the row found after the removal is the one checked; its only
        // card must show the CREATING_FAVORITES text.
        waitFor("placeholder back", () -> textsOf(homeRow(home, "favorite_stores"), R.id.name).equals(List.of(App.translations().CREATING_FAVORITES)));
    }

    @Test
    public void aSearchShowsResultsAndLandsInHistory() {
        HomeFragment home = openHome();
        MainActivity main = (MainActivity) home.requireActivity();
        home.searchController.inputBox.requestFocus();
        home.searchController.inputBox.setText("coffee");
        home.getView().findViewById(R.id.search_button).performClick();
        RecyclerView results = home.getView().findViewById(R.id.search_list);
        waitFor("results", () -> !textsOf(results, R.id.name).isEmpty());
        // Every result name must contain the query, compared in lower case so capitals in names do
        // not matter.
        assertTrue(textsOf(results, R.id.name).stream().allMatch(n -> n.toLowerCase().contains("coffee")));
        // History must hold the query exactly once, as its only entry.
        waitFor("history", () -> RealmDataService.getSearchHistoryItems().equals(List.of("coffee")));

        // Tapping the first result opens the offer sheet, found by the tag tag_offer.
        results.getChildAt(0).performClick();
        waitFor("offer sheet", () -> main.getSupportFragmentManager().findFragmentByTag("tag_offer") != null);

        // Cancelling and refocusing the empty box switches the same list to history rows, which
        // use android.R.id.text1 rather than the name view.
        home.getView().findViewById(R.id.search_cancel).performClick();
        home.searchController.inputBox.requestFocus();
        waitFor("history shown", () -> textsOf(results, android.R.id.text1).equals(List.of("coffee")));
    }

    /**
     * The rows update builds: ads take the units 1, 2, 3, 4, 3, ...; feeds without items are dropped, but favourites
     * get the placeholder; an ad that fails to load leaves.
     */
    @Test
    public void adRowsTakeTheirUnitsInOrderEmptyFeedsGoAndFavouritesGetAPlaceholder() throws Exception {
        HomeFragment home = openHome();
        // Traced: the five ads take home1, home2, home3, home4, then home3 again; newest, which
        // has no items key, is absent from the expected list, while trending, with an empty items
        // array, and favorite_stores both stay, giving seven rows.
        DiscoverV2 data = new Gson().fromJson("{feeds:[{alias:'ad'},{alias:'newest'},{alias:'ad'},{alias:'favorite_stores'},"
                + "{alias:'ad'},{alias:'trending',items:[]},{alias:'ad'},{alias:'ad'}]}", DiscoverV2.class);
        home.invalidate();
        home.update(data);
        List<String> shown = new ArrayList<>();
        for (FeedObject f : homeRows(home).getItems())
            shown.add(f instanceof AdViewContainer ? ((String) field(((AdViewContainer) f).getAdView(), "adUnitId")).substring(6) : f.alias);
        assertEquals(List.of("home1", "home2", "favorite_stores", "home3", "trending", "home4", "home3"), shown);
        assertTrue(homeFeed(home, "favorite_stores").getElements().get(0) instanceof TypeFakeEmptyFav);

        // Index 1 is the home2 ad in the order traced above.
        FeedObject second = homeRows(home).getItem(1);
        ((AdListener) field(((AdViewContainer) second).getAdView(), "adListener")).onAdFailedToLoad(new LoadAdError(3, "no fill"));
        assertFalse(homeRows(home).getItems().contains(second));
        // Seven rows less the failed ad leaves six.
        assertEquals(6, homeRows(home).getItemCount());
    }

    /**
     * getDeclaredField only finds a field declared on the object's own class, private or not; a
     * field inherited from a superclass throws NoSuchFieldException.
     */
    private static Object field(Object of, String name) throws Exception {
        java.lang.reflect.Field f = of.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }
}
