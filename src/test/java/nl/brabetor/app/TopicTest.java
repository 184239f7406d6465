/*
 * Exercises topic screens (HashTagScreenFragment) opened through ActivityModes intents, reading
 * the offer grid and the store names behind it. The first test signs in, sorts by lowest price,
 * filters to one store, follows the topic and finds it among the favourites tab's followed topics.
 * The second checks that the filter button is hidden for a topic with one store, and that tapping
 * a store chip drops exactly that store. The third starts with no followed topics, follows one
 * from the list that the "+" button opens, and goes back to see it listed.
 */
package nl.brabetor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import nl.brabetor.app.activity.MainActivity;
import nl.brabetor.app.activity.WelcomeActivity;
import nl.brabetor.app.application.App;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.TypeOffer;
import nl.brabetor.app.fragment.AccountEditFragment;
import nl.brabetor.app.fragment.FavoriteTabFragment;
import nl.brabetor.app.fragment.FavoriteTopicsFragment;
import nl.brabetor.app.fragment.HashTagScreenFragment;
import nl.brabetor.app.fragment.ItemGridScreenFragment;
import nl.brabetor.app.helper.ActivityModes;
import nl.brabetor.app.settings.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A topic's offers with sort and store filter, following it, the followed-topics list. */
public class TopicTest extends AppTest {

    /** Opens the topic as a deep link does and waits for its first offers. */
    private static HashTagScreenFragment openTopic(int id) {
        // Each call builds a new MainActivity from the view_topic intent for this id.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, ActivityModes.getIntent("view_topic", id)).setup().get();
        waitFor("topic " + id, () -> shown(main, HashTagScreenFragment.class) != null && !gridItems(shown(main, HashTagScreenFragment.class)).isEmpty());
        return shown(main, HashTagScreenFragment.class);
    }

    /** The view under root whose text is text; null when none. */
    private static View withText(View root, String text) {
        // Searches depth-first, parent before children, and returns the first TextView whose text
        // equals text exactly.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    private static List<String> stores(List<ItemTypeV2> offers) {
        List<String> stores = new ArrayList<>();
        // Every item must be a TypeOffer, or the cast throws.
        offers.forEach(offer -> stores.add(((TypeOffer) offer).store.name));
        return stores;
    }

    /** Picks the stores in the topic's store filter sheet, in this order, and applies it. */
    private static void filter(HashTagScreenFragment topic, String... stores) {
        // The filter button must be visible before it is tapped, and the second test shows it is
        // GONE for a topic with one store.
        waitFor("filter button", () -> topic.getView().findViewById(R.id.filter_view).getVisibility() == View.VISIBLE);
        topic.getView().findViewById(R.id.filter_view).performClick();
        waitFor("filter sheet", () -> topic.getChildFragmentManager().findFragmentByTag("store_filter") != null);
        View sheet = topic.getChildFragmentManager().findFragmentByTag("store_filter").getView();
        for (String store : stores)
            ((CheckBox) withText(sheet, store)).setChecked(true);
        sheet.findViewById(R.id.apply).performClick();
    }

    /** Signs the guest in as the "logged_in" link does: the profile saved on the account screen. */
    private static void signIn() {
        // The logged_in intent opens the account screen, and the latest dialog over it is
        // dismissed before the fields are filled in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, ActivityModes.getIntent("logged_in", 1)).setup().get();
        waitFor("account screen", () -> shown(main, AccountEditFragment.class) != null);
        ShadowDialog.getLatestDialog().dismiss();
        View screen = shown(main, AccountEditFragment.class).getView();
        ((EditText) screen.findViewById(R.id.first_name)).setText("Sipho");
        ((EditText) screen.findViewById(R.id.last_name)).setText("Dube");
        ((EditText) screen.findViewById(R.id.email)).setText("sipho@example.com");
        screen.findViewById(R.id.save).performClick();
        // Saving the profile ends the guest state, and the wait checks that User no longer reports
        // a guest.
        waitFor("signed in", () -> !User.getInstance(main).isGuestUser());
    }

    @Test
    public void sortFilterFollowAndFindInFollowedTopics() {
        openMain();
        signIn();
        // Braai (6): offers in several stores.
        HashTagScreenFragment topic = openTopic(6);
        // The first order shown is kept so the test can tell when the price sort has taken effect.
        List<String> relevance = gridNames(topic);

        topic.getView().findViewById(R.id.sort_view).performClick();
        waitFor("sort options", () -> topic.getChildFragmentManager().findFragmentByTag("sort") != null
                && withText(topic.getChildFragmentManager().findFragmentByTag("sort").getView(), "Lowest price") != null);
        // "Lowest price" is found by its text in the child fragment tagged "sort".
        withText(topic.getChildFragmentManager().findFragmentByTag("sort").getView(), "Lowest price").performClick();
        waitFor("by price", () -> !gridItems(topic).isEmpty() && !gridNames(topic).equals(relevance));
        List<String> byPrice = gridNames(topic);

        filter(topic, "FreshMart");
        waitFor("FreshMart's offers", () -> !gridItems(topic).isEmpty() && stores(gridItems(topic)).stream().allMatch("FreshMart"::equals));
        // retainAll keeps byPrice's order, so this list must equal the names now shown, in the
        // same order, if filtering kept the price sort.
        List<String> filtered = new ArrayList<>(byPrice);
        filtered.retainAll(gridNames(topic));
        assertEquals("still by price", filtered, gridNames(topic));
        // The filter button's text is the number of selected stores, here 1, and the chip list
        // names that store.
        assertEquals(List.of("1"), textsOf(topic.getView(), R.id.filter_view));
        assertEquals(List.of("FreshMart"), textsOf(topic.getView().findViewById(R.id.rv_selected_store_filters), R.id.name));

        topic.getView().findViewById(R.id.like_btn).performClick();
        // Following the topic stores its id, 6, among the favourite keywords.
        waitFor("followed", () -> RealmRuntime.getFavKeywords().contains(6));

        MainActivity main = (MainActivity) topic.requireActivity();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).view.performClick();
        waitFor("favourites", () -> shown(main, FavoriteTabFragment.class) != null);
        shown(main, FavoriteTabFragment.class).getView().findViewById(R.id.btn_second).performClick();
        waitFor("followed topics", () -> shown(main, FavoriteTopicsFragment.class) != null
                && textsOf(shown(main, FavoriteTopicsFragment.class).getView(), R.id.title).contains("# Braai"));
    }

    @Test
    public void storeFilterOnlyForTwoOrMoreStoresAndChipRemovesItsStore() {
        openMain();
        // Sunscreen (8): offers of one store only.
        HashTagScreenFragment single = openTopic(8);
        // There is no change to wait for here, so a fixed pause comes before the button's GONE
        // state is read.
        run(300);
        assertEquals(View.GONE, single.getView().findViewById(R.id.filter_view).getVisibility());

        HashTagScreenFragment topic = openTopic(6);
        // Two stores picked in this order give two chips.
        filter(topic, "FreshMart", "HomeZone");
        waitFor("two chips", () -> topic.getView().findViewById(R.id.rv_selected_store_filters) != null
                && textsOf(topic.getView().findViewById(R.id.rv_selected_store_filters), R.id.name).size() == 2);
        // FreshMart's id (1) as an index would remove HomeZone, the second selected store.
        ((View) withText(topic.getView().findViewById(R.id.rv_selected_store_filters), "FreshMart").getParent()).performClick();
        waitFor("HomeZone's offers", () -> !gridItems(topic).isEmpty() && stores(gridItems(topic)).stream().allMatch("HomeZone"::equals));
        assertEquals(List.of("HomeZone"), textsOf(topic.getView().findViewById(R.id.rv_selected_store_filters), R.id.name));
    }

    /** Popular topics until one is followed; one followed from the page's "+" list is listed after back. */
    @Test
    public void withoutFollowedTopicsPopularOnesAreShownThenTheOneFollowed() {
        MainActivity main = openMain();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).view.performClick();
        waitFor("favourites", () -> shown(main, FavoriteTabFragment.class) != null);
        shown(main, FavoriteTabFragment.class).getView().findViewById(R.id.btn_second).performClick();
        // With no followed topics, the list's titles include the POPULAR_TOPICS_TO_FOLLOW
        // translation.
        waitFor("popular topics", () -> shown(main, FavoriteTopicsFragment.class) != null
                && textsOf(shown(main, FavoriteTopicsFragment.class).getView(), R.id.title).contains(App.translations().POPULAR_TOPICS_TO_FOLLOW));

        shown(main, FavoriteTopicsFragment.class).getView().findViewById(R.id.add_btn).performClick();
        waitFor("topics to follow", () -> shown(main, ItemGridScreenFragment.class) != null && !gridItems(shown(main, ItemGridScreenFragment.class)).isEmpty());
        ItemGridScreenFragment toFollow = shown(main, ItemGridScreenFragment.class);
        // The first topic name in the grid is the one followed, and its chip is tapped once its
        // text is shown.
        String name = gridNames(toFollow).get(0);
        waitFor("chip", () -> withText(toFollow.getView(), name) != null);
        withText(toFollow.getView(), name).performClick();
        waitFor("topic", () -> shown(main, HashTagScreenFragment.class) != null && shown(main, HashTagScreenFragment.class).getView().findViewById(R.id.like_btn) != null);
        shown(main, HashTagScreenFragment.class).getView().findViewById(R.id.like_btn).performClick();
        // A guest signs in first (the stand-in goes on at once).
        WelcomeActivity welcome = next(WelcomeActivity.class);
        // WelcomeActivity's intent is answered with RESULT_OK, after which exactly one keyword
        // must be saved.
        shadowOf(main).receiveResult(welcome.getIntent(), Activity.RESULT_OK, null);
        waitFor("followed", () -> RealmRuntime.getFavKeywords().size() == 1);
        // Back, past the topic's first-time tooltip, to the Favourites tab.
        for (int i = 0; i < 4 && shown(main, FavoriteTabFragment.class) == null; i++) {
            main.onBackPressed();
            run(100);
        }
        waitFor("the followed topic listed", () -> shown(main, FavoriteTopicsFragment.class) != null
                && textsOf(shown(main, FavoriteTopicsFragment.class).getView(), R.id.title).contains("# " + name));
    }
}
