/*
 * Opens the home feed, taps its rows' cards and titles, and checks that each screen opened shows
 * what the tapped item carries. Cards are read from the row's FeedRowAdapter before the click, so
 * the expected name, id or offer comes from the same item the view shows. Offer sheets are looked
 * up under the tag "tag_offer" and count as ready only once their "view in flyer" header is in.
 * Other screens are checked through the requests they send, such as a store's or category's
 * flyers, and through the activities they start.
 */
package nl.brabetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabetor.app.activity.MainActivity;
import nl.brabetor.app.activity.WebViewActivity;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.Tag;
import nl.brabetor.app.dataModel.neww.FeedObject;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.TypeOffer;
import nl.brabetor.app.dataModel.neww.story.TypeStory;
import nl.brabetor.app.flyer.FlyerActivity;
import nl.brabetor.app.fragment.CategoriesFragment;
import nl.brabetor.app.fragment.CategoryItemFragment;
import nl.brabetor.app.fragment.HomeFragment;
import nl.brabetor.app.fragment.ItemGridScreenFragment;
import nl.brabetor.app.fragment.OfferFragment;
import nl.brabetor.app.fragment.StoreViewFragment;
import nl.brabetor.app.fragment.StoryViewFragment;
import nl.brabetor.app.fragment.base.FeedItemFragment;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.recyclerview.adapter.base.FeedRowAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The screens a tap on the home feed opens, each showing the stand-in's data for the item tapped. */
public class TappedScreensTest extends AppTest {

    /** Taps the card at index of the home row with alias. */
    private static ItemTypeV2 tapCard(HomeFragment home, String alias, int index) {
        RecyclerView cards = homeRow(home, alias);
        // getChildAt(index) is the index-th attached child, not an adapter position. Its adapter
        // position picks the item, so the item and the tapped view match even after scrolling.
        ItemTypeV2 item = ((FeedRowAdapter) cards.getAdapter()).getItem(cards.getChildAdapterPosition(cards.getChildAt(index)));
        cards.getChildAt(index).performClick();
        return item;
    }

    /** Taps the title of the home row with alias ("show all"). */
    private static void tapTitle(HomeFragment home, String alias) {
        ((View) homeRow(home, alias).getParent().getParent()).findViewById(R.id.title).performClick();
    }

    /** Whether the sheet shows its offer: its header (with "view in flyer") comes once the offer is in, maybe after the related offers. */
    private static boolean showsOffer(Fragment sheet) {
        // Each step is null-checked, so the check can be polled before the fragment is added or
        // its view exists.
        return sheet != null && sheet.getView() != null && sheet.getView().findViewById(R.id.view_in_flyer) != null;
    }

    private static OfferFragment offerSheet(MainActivity main) {
        waitFor("offer sheet", () -> showsOffer(main.getSupportFragmentManager().findFragmentByTag("tag_offer")));
        return (OfferFragment) main.getSupportFragmentManager().findFragmentByTag("tag_offer");
    }

    @Test
    public void anOfferOpensItsSheet() {
        HomeFragment home = openHome();
        TypeOffer offer = (TypeOffer) tapCard(home, "trending_offers", 0);
        View sheet = offerSheet((MainActivity) home.requireActivity()).requireView();
        // Only the first R.id.name in the sheet is compared, because other views in the sheet use
        // the same id.
        assertEquals(List.of(offer.name), textsOf(sheet, R.id.name).subList(0, 1));
        assertEquals(List.of(offer.store.name), textsOf(sheet, R.id.store_name));
        // getDateDisplay(false) must produce the same text that the sheet shows in act_date.
        assertEquals(List.of(offer.validPeriod.getDateDisplay(false)), textsOf(sheet, R.id.act_date));
    }

    @Test
    public void aStoreOpensWithItsFlyersAndWebsite() {
        HomeFragment home = openHome();
        MainActivity main = (MainActivity) home.requireActivity();
        ItemTypeV2 store = tapCard(home, "featured_store", 0);
        // Waits for the store screen and its flyer grid, for the grid to have items, and for the
        // store name to match the tapped card.
        waitFor("store screen", () -> shown(main, StoreViewFragment.class) != null && shown(main, ItemGridScreenFragment.class) != null
                && !gridItems(shown(main, ItemGridScreenFragment.class)).isEmpty()
                && textsOf(shown(main, StoreViewFragment.class).requireView(), R.id.store_name).equals(List.of(store.name)));
        // The flyers request path starts with stores/<id>/flyers, using the tapped item's id.
        assertTrue(api.requests().stream().anyMatch(r -> r.startsWith("GET stores/" + store.id + "/flyers")));
        shown(main, StoreViewFragment.class).requireView().findViewById(R.id.website).performClick();
        // The website button starts WebViewActivity with the store's id and name as extras.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(store.id, web.getIntExtra("store_id", 0));
        assertEquals(store.name, web.getStringExtra("title"));
    }

    @Test
    public void categoriesListThemAndACategoryShowsItsFlyers() {
        HomeFragment home = openHome();
        MainActivity main = (MainActivity) home.requireActivity();
        tapTitle(home, "all_categories");
        waitFor("categories", () -> shown(main, CategoriesFragment.class) != null && !gridItems(shown(main, CategoriesFragment.class)).isEmpty());
        List<String> names = new ArrayList<>();
        homeFeed(home, "all_categories").getElements().forEach(c -> names.add(c.name));
        // The categories grid lists the row's elements by name, in the same order.
        assertEquals(names, gridNames(shown(main, CategoriesFragment.class)));

        RecyclerView grid = shown(main, CategoriesFragment.class).requireView().findViewById(R.id.recycler_view);
        // The first grid item is read before its view is clicked, so its name and id can be
        // checked against the screen title and the flyers request that follow.
        ItemTypeV2 category = gridItems(shown(main, CategoriesFragment.class)).get(0);
        grid.getChildAt(0).performClick();
        waitFor("category", () -> shown(main, CategoryItemFragment.class) != null && shown(main, ItemGridScreenFragment.class) != null
                && !gridItems(shown(main, ItemGridScreenFragment.class)).isEmpty());
        assertEquals(category.name, textsOf(shown(main, CategoryItemFragment.class).requireView(), R.id.nav_title).get(0));
        assertTrue(api.requests().stream().anyMatch(r -> r.startsWith("GET categories/" + category.id + "/flyers")));
    }

    @Test
    public void showAllOpensTheRowsWholeList() {
        HomeFragment home = openHome();
        MainActivity main = (MainActivity) home.requireActivity();
        FeedObject row = homeFeed(home, "popular_product_keywords");
        tapTitle(home, "popular_product_keywords");
        // The full list may hold more than the row shows. So the wait asks for at least the row's
        // count, and only that many leading names are compared.
        waitFor("discover list", () -> shown(main, FeedItemFragment.class) != null && gridItems(shown(main, FeedItemFragment.class)).size() >= row.getElements().size());
        assertEquals(row.title, textsOf(shown(main, FeedItemFragment.class).requireView(), R.id.nav_title).get(0));
        List<String> names = new ArrayList<>();
        row.getElements().forEach(c -> names.add(c.name));
        assertEquals(names, gridNames(shown(main, FeedItemFragment.class)).subList(0, names.size()));
    }

    /** A story shows full screen page by page; watched, it goes last in the row; closing clears storyIsOpen. */
    @Test
    public void storiesShowPageByPageAndAWatchedOneGoesLast() {
        HomeFragment home = openHome();
        MainActivity main = (MainActivity) home.requireActivity();
        FeedObject stories = homeFeed(home, "stories");
        ItemTypeV2 first = tapCard(home, "stories", 0);
        // storyIsOpen is a static flag on HomeFragment. It is already set right after the tap,
        // before the story fragment is shown.
        assertTrue(HomeFragment.storyIsOpen);
        waitFor("story", () -> shown(main, StoryViewFragment.class) != null);
        View story = shown(main, StoryViewFragment.class).requireView();
        // The progress text reads page/total, and a tap on the image moves it from 1/3 to 2/3.
        assertEquals("1/3", textsOf(story, R.id.story_progress).get(0));
        story.findViewById(R.id.story_image).performClick();
        assertEquals("2/3", textsOf(story, R.id.story_progress).get(0));
        // The watched story moves within the row's own element list, so its index leaves 0 while
        // the story is still open.
        waitFor("watched", () -> stories.getElements().indexOf(first) != 0);
        story.findViewById(R.id.story_close).performClick();
        waitFor("closed", () -> shown(main, StoryViewFragment.class) == null);
        assertFalse(HomeFragment.storyIsOpen);
        assertTrue(RequestManager.isStoryWatched((TypeStory) first));
        // Once every story is loaded, the watched one is the last.
        homeRow(home, "stories").scrollToPosition(stories.getElements().size() - 1);
        // total is the full story count. Scrolling to the last loaded story lets the row load the
        // rest until the list reaches total.
        waitFor("all stories", () -> stories.getElements().size() == stories.total);
        assertEquals(first, stories.getElements().get(stories.total - 1));
        // A story without pages (as the feed remembers a watched one) has no page to show text for.
        TypeStory noPages = new TypeStory(3);
        // A story built from the constructor alone returns null for both index -1 and index 0.
        assertNull(noPages.getDisplayInfo(-1));
        assertNull(noPages.getDisplayInfo(0));
    }

    /** The sheet's dismiss hands back the offer id only after "view in flyer" from the flyer viewer; elsewhere it opens the flyer. */
    @Test
    public void offerSheetHandsBackTheOfferIdOnlyForViewInFlyer() {
        HomeFragment home = openHome();
        MainActivity main = (MainActivity) home.requireActivity();
        TypeOffer offer = (TypeOffer) tapCard(home, "trending_offers", 0);
        List<Bundle> results = new ArrayList<>();
        OfferFragment sheet = offerSheet(main);
        // Each dismiss appends its Bundle, or null, to results, in the order the dismisses happen.
        sheet.addDismissListener(results::add);
        sheet.requireView().findViewById(R.id.view_in_flyer).performClick();
        Intent flyer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // From the home sheet, "view in flyer" starts FlyerActivity on the offer's flier. That
        // sheet's dismiss adds results[0].
        assertEquals(FlyerActivity.class.getName() + " " + offer.flier.getId(), flyer.getComponent().getClassName() + " " + flyer.getIntExtra(Tag.FLYER_ID, 0));

        // Two sheets are opened as if from the flyer, with offerId and flierId arguments. A plain
        // dismiss adds null and brings results to size 2, and "view in flyer" adds a Bundle
        // holding offerId, bringing it to size 3.
        for (boolean viewInFlyer : new boolean[]{false, true}) {
            Bundle args = new Bundle();
            args.putInt("offerId", offer.id);
            args.putInt("flierId", offer.flier.getId());
            OfferFragment fromFlyer = OfferFragment.newInstance(args);
            fromFlyer.show(main.getSupportFragmentManager(), "tag_offer");
            fromFlyer.addDismissListener(results::add);
            waitFor("sheet from the flyer", () -> showsOffer(fromFlyer));
            if (viewInFlyer) fromFlyer.requireView().findViewById(R.id.view_in_flyer).performClick();
            else fromFlyer.dismiss();
            int dismissed = viewInFlyer ? 3 : 2;
            waitFor("sheet dismissed", () -> results.size() == dismissed);
        }
        assertNull(results.get(0));
        assertNull(results.get(1));
        assertEquals(offer.id, results.get(2).getInt("offerId"));
    }
}
