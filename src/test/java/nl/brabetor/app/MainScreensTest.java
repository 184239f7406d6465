/*
 * Checks the New tab's sort sheet, the Favourites tab, deep-link intents built by ActivityModes
 * and the account edit screen. Most tests open a MainActivity, then either switch tabs with
 * selectTab or build more MainActivity instances from intents. They find the current screen with
 * shown and poll each asynchronous step with waitFor. prices and lowestPrice read the grid and the
 * sort sheet so the results can be compared as numbers.
 */
package nl.brabetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import nl.brabetor.app.activity.MainActivity;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.TypeOffer;
import nl.brabetor.app.fragment.AccountEditFragment;
import nl.brabetor.app.fragment.CategoryItemFragment;
import nl.brabetor.app.fragment.FavoriteTabFragment;
import nl.brabetor.app.fragment.HashTagScreenFragment;
import nl.brabetor.app.fragment.HomeFragment;
import nl.brabetor.app.fragment.ItemGridScreenFragment;
import nl.brabetor.app.fragment.NewItemsTabFragment;
import nl.brabetor.app.fragment.OfferFragment;
import nl.brabetor.app.fragment.StoreViewFragment;
import nl.brabetor.app.helper.ActivityModes;
import nl.brabetor.app.settings.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The New tab and its sorts, the Favourites tab, deep links and the account screen. */
public class MainScreensTest extends AppTest {

    /**
     * Only clicks the tab; callers wait for the screen themselves.
     */
    private static void selectTab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(position).view.performClick();
    }

    private static List<Double> prices(List<ItemTypeV2> offers) {
        List<Double> prices = new ArrayList<>();
        for (ItemTypeV2 offer : offers)
            prices.add(Double.parseDouble(((TypeOffer) offer).offerPrice.replace(',', '.')));
        return prices;
    }

    @Test
    public void sortChangeReordersNewOffers() {
        MainActivity main = openMain();
        selectTab(main, 1);
        waitFor("New tab", () -> shown(main, NewItemsTabFragment.class) != null);
        // btn_second on the New tab opens the offers grid that this test sorts.
        shown(main, NewItemsTabFragment.class).getView().findViewById(R.id.btn_second).performClick();
        ItemGridScreenFragment offers = shown(main, ItemGridScreenFragment.class);
        waitFor("newest offers", () -> !gridItems(offers).isEmpty());
        // The newest order is kept so the re-sorted grid can be told apart from it.
        List<String> newest = gridNames(offers);
        // The sort row names the sort before any sheet was opened.
        waitFor("sort name", () -> "Newest".contentEquals(((TextView) offers.getView().findViewById(R.id.sort_view)).getText()));

        offers.getView().findViewById(R.id.sort_view).performClick();
        // The sheet is found by the tag sort, and polling for its radio button too covers a sheet
        // whose view is not created yet.
        waitFor("sort options", () -> offers.getChildFragmentManager().findFragmentByTag("sort") != null
                && lowestPrice(offers.getChildFragmentManager().findFragmentByTag("sort")) != null);
        lowestPrice(offers.getChildFragmentManager().findFragmentByTag("sort")).performClick();

        // Waiting for a changed order means the price sort has been applied before prices are
        // read.
        waitFor("offers by price", () -> !gridItems(offers).isEmpty() && !gridNames(offers).equals(newest));
        List<Double> prices = prices(gridItems(offers));
        List<Double> ascending = new ArrayList<>(prices);
        // A null comparator sorts by natural Double order, so the lists match only if the grid was
        // already ascending, e.g. 1.5, 2.0, 2.0.
        ascending.sort(null);
        assertEquals(ascending, prices);
    }

    private static RadioButton lowestPrice(Fragment sheet) {
        // Returns null while the sheet has no view or no Lowest price option, which lets waitFor
        // keep polling it.
        ViewGroup group = sheet.getView() != null ? sheet.getView().findViewById(R.id.radioGroup) : null;
        for (int i = 0; group != null && i < group.getChildCount(); i++)
            if ("Lowest price".contentEquals(((RadioButton) group.getChildAt(i)).getText()))
                return (RadioButton) group.getChildAt(i);
        return null;
    }

    @Test
    public void favouritesListStoreChosenInOnboardingAndHeartRemovesIt() {
        // Row 0 of the onboarding stores is the stand-in's first popular store.
        MainActivity main = openMain(0);
        selectTab(main, 2);
        waitFor("favourite stores", () -> shown(main, ItemGridScreenFragment.class) != null
                && gridNames(shown(main, ItemGridScreenFragment.class)).equals(List.of("FreshMart")));
        ItemGridScreenFragment stores = shown(main, ItemGridScreenFragment.class);
        waitFor("heart", () -> stores.getView().findViewById(R.id.like_btn) != null);
        stores.getView().findViewById(R.id.like_btn).performClick();
        // Both the stored favourite ids and the grid must be empty after the heart.
        waitFor("store unfollowed", () -> RealmRuntime.getFavoriteStoreIds().isEmpty());
        waitFor("store removed", () -> gridItems(stores).isEmpty());
    }

    @Test
    public void deepLinksOpenTheirScreens() {
        openMain();
        String url = "https://freshmart.example/recipes";
        // A view_website link must hand the URL to the browser through an ACTION_VIEW intent
        // rather than open a screen.
        Robolectric.buildActivity(MainActivity.class, ActivityModes.getIntentWithStringExtra("view_website", url)).setup();
        // A one-element array lets the lambda keep the captured intent across polls.
        Intent[] browser = new Intent[1];
        waitFor("browser", () -> {
            // Once an intent is captured no further starts are read; starts whose action is not
            // ACTION_VIEW are consumed and skipped.
            Intent started = browser[0] == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() : null;
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) browser[0] = started;
            return browser[0] != null;
        });
        assertEquals(url, browser[0].getDataString());
        Object[][] links = {{"view_store", StoreViewFragment.class}, {"view_flier_offers", StoreViewFragment.class},
                {"view_topic", HashTagScreenFragment.class}, {"view_tab", FavoriteTabFragment.class},
                {"view_new_offers", NewItemsTabFragment.class}, {"view_category", CategoryItemFragment.class},
                {"logged_in", AccountEditFragment.class}, {"registered", AccountEditFragment.class}};
        // Every other link at launch, the others through onNewIntent to a running MainActivity.
        for (int i = 0; i < links.length; i++) {
            @SuppressWarnings("unchecked") Class<? extends Fragment> screen = (Class<? extends Fragment>) links[i][1];
            // Every link carries id 2.
            Intent intent = ActivityModes.getIntent((String) links[i][0], 2);
            // Even indices pass the link at launch; odd ones start with no intent, e.g. i=1,
            // view_flier_offers, arrives through newIntent.
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, i % 2 == 0 ? intent : null).setup();
            if (i % 2 == 1) {
                // Waiting for Home first makes the new intent reach an activity that is already
                // showing its home screen.
                waitFor("home", () -> shown(main.get(), HomeFragment.class) != null);
                main.newIntent(intent);
            }
            waitFor(links[i][0] + (i % 2 == 0 ? " at launch" : " on a new intent"), () -> shown(main.get(), screen) != null);
        }
        MainActivity offer = Robolectric.buildActivity(MainActivity.class, ActivityModes.getIntent("view_offer", 2)).setup().get();
        // view_offer opens the offer sheet by the tag tag_offer instead of a stacked screen.
        waitFor("view_offer", () -> offer.getSupportFragmentManager().findFragmentByTag("tag_offer") instanceof OfferFragment);
    }

    @Test
    public void screenFromAnotherActivityFinishesMainOnBackAndIdZeroIsIgnored() {
        openMain();
        // Id 0 must be ignored: that activity stays on Home with no store screen.
        MainActivity ignored = Robolectric.buildActivity(MainActivity.class, ActivityModes.getIntent("view_store", 0)).setup().get();
        MainActivity launched = Robolectric.buildActivity(MainActivity.class,
                ActivityModes.getIntent("view_store", 1).putExtra("extra.from.parent", true)).setup().get();
        waitFor("store", () -> shown(launched, StoreViewFragment.class) != null);
        shown(launched, StoreViewFragment.class).getView().findViewById(R.id.nav_back).performClick();
        assertTrue(launched.isFinishing());
        assertTrue(shown(ignored, HomeFragment.class) != null && shown(ignored, StoreViewFragment.class) == null);
    }

    @Test
    public void accountScreenSavesTheProfile() {
        MainActivity main = openMain();
        MainActivity launched = Robolectric.buildActivity(MainActivity.class, ActivityModes.getIntent("logged_in", 1)).setup().get();
        waitFor("account screen", () -> shown(launched, AccountEditFragment.class) != null);
        // The dialog shown with the account screen is confirmed with its positive button before
        // the fields are edited.
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        message.findViewById(android.R.id.button1).performClick();
        View screen = shown(launched, AccountEditFragment.class).getView();
        ((EditText) screen.findViewById(R.id.first_name)).setText("Thandi");
        ((EditText) screen.findViewById(R.id.last_name)).setText("Mokoena");
        ((EditText) screen.findViewById(R.id.email)).setText("thandi@example.com");
        screen.findViewById(R.id.save).performClick();

        // Saving must fill the profile, store the email and make the user no longer a guest, then
        // close the screen.
        waitFor("profile saved", () -> User.getInstance(main).isFilled());
        assertEquals("thandi@example.com", User.getInstance(main).getProfile().email);
        assertFalse(User.getInstance(main).isGuestUser());
        waitFor("screen left", () -> shown(launched, AccountEditFragment.class) == null);
    }
}
