/*
 * Drives the shopping list through the main screen's UI and checks what Realm and the list tab's
 * badge record. The first test adds two offers, one with a card's add button and one from the
 * offer sheet that tapping a card opens. It then opens the list tab and marks, recounts and
 * deletes rows, comparing each step against strings built by rows(). The second test uses a
 * ShopItemFragment shown over a bare activity, and the third checks the local broadcast sent when
 * saved stores are cleared. The helpers walk the view tree to find a visible view with an id, or
 * the nested list item that encloses a view.
 */
package nl.brabetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.brabetor.app.activity.MainActivity;
import nl.brabetor.app.dataModel.neww.TypeShopListItem;
import nl.brabetor.app.fragment.HomeFragment;
import nl.brabetor.app.fragment.OfferFragment;
import nl.brabetor.app.fragment.ShoppingListFragment;
import nl.brabetor.app.fragment.dialog.ShopItemFragment;
import nl.brabetor.app.network.manager.NetworkManager;
import nl.brabetor.app.recyclerview.adapter.impl.FeedCollectionAdapter;
import nl.brabetor.app.service.realmEngine.BrabetorAsyncRealm;
import nl.brabetor.app.service.realmEngine.RealmDataService;
import nl.brabetor.app.viewpager.MainTabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ShoppingListTest extends AppTest {

    @Test
    public void addMarkChangeAndDelete() {
        MainActivity main = openMain();
        // The badge sits in the custom view of tab index 3, the same tab tapped later to open the
        // list. Its text is the item count that the assertions below compare.
        TextView badge = ((MainTabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).getCustomView().findViewById(R.id.tab_badge);

        // One offer added from the home feed's top-ten row, one from the sheet its card opens.
        View row = topTenRow(shown(main, HomeFragment.class));
        // visible() returns the first visible add_list in depth-first order, and card() climbs
        // from it to the nested list's item. The name and count read next therefore belong to the
        // card that is tapped.
        View first = card(visible(row, R.id.add_list));
        String firstName = text(first, R.id.name);
        visible(first, R.id.add_list).performClick();
        // contentEquals compares the badge's CharSequence directly, so the polled condition needs
        // no toString.
        waitFor("badge 1", () -> "1".contentEquals(badge.getText()));
        assertEquals("1", text(first, R.id.count_view));
        // The same search runs again after the first add, and the row check further down expects
        // it to reach a different offer.
        View second = card(visible(row, R.id.add_list));
        String secondName = text(second, R.id.name);
        // This taps the card body, not its add button. The assertion after the wait checks that
        // opening the sheet leaves the badge at 1.
        second.performClick();
        // Related offers (with their own cover image) may come before the sheet's header; its add button is the header's.
        waitFor("offer sheet", () -> shown(main, OfferFragment.class) != null && shown(main, OfferFragment.class).requireView().findViewById(R.id.view_in_flyer) != null);
        OfferFragment sheet = shown(main, OfferFragment.class);
        assertEquals("opening the sheet adds nothing", "1", badge.getText().toString());
        ((View) sheet.requireView().findViewById(R.id.view_in_flyer).getParent()).findViewById(R.id.add_list).performClick();
        waitFor("badge 2", () -> "2".contentEquals(badge.getText()));
        sheet.dismiss();

        ((MainTabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).view.performClick();
        waitFor("my list", () -> shown(main, ShoppingListFragment.class) != null);
        ShoppingListFragment list = shown(main, ShoppingListFragment.class);
        RecyclerView rows = list.requireView().findViewById(R.id.rv);
        // rows() reads only attached children, so the test waits for both rows to be laid out
        // before reading.
        waitFor("two rows", () -> rows.getChildCount() == 2);
        // Each row string is the name, a space and the count, with " done" appended when the row
        // is checked. Rows keep the order in which the offers were added.
        assertEquals(List.of(firstName + " 1", secondName + " 1"), rows(rows));

        // Marked done (kept in Realm): the flyer viewer's badge and the start badge leave it out.
        rows.getChildAt(0).findViewById(R.id.check).performClick();
        // Two items are saved and one of them is marked, so the query without marked items returns
        // exactly one.
        assertEquals(1, RealmRuntime.getShoppingItemsWithoutMarked().size());

        // The plus button raises the second row's count from 1 to 2. The new count is checked only
        // after the dialog is cancelled, by waiting for the row text "<name> 2".
        ShopItemFragment item = itemSheet(list, rows.getChildAt(1));
        item.requireView().findViewById(R.id.count_plus).performClick();
        item.requireDialog().cancel();
        waitFor("count 2", () -> rows(rows).contains(secondName + " 2"));
        // The first row stays in the list, ticked, as "<name> 1 done".
        assertEquals(List.of(firstName + " 1 done", secondName + " 2"), rows(rows));

        // This deletes the marked first row. Only the second item is left, so the badge reads 1.
        itemSheet(list, rows.getChildAt(0)).requireView().findViewById(R.id.delete_btn).performClick();
        waitFor("one row", () -> rows.getChildCount() == 1);
        assertEquals(List.of(secondName + " 2"), rows(rows));
        assertEquals("1", badge.getText().toString());
    }

    /** An item without an offer (typed in) is saved in Realm under its own id, not 0, and deleted under it. */
    @Test
    public void itemWithoutOfferKeepsItsOwnId() {
        guestToken();
        // The JSON has no offer_id key, so this is an item typed in by hand, with id 77 and count
        // 1.
        TypeShopListItem bread = NetworkManager.gson.fromJson("{\"id\":77,\"name\":\"Bread\",\"count\":1}", TypeShopListItem.class);
        // A plain AppCompatActivity hosts the sheet, so neither the main screen nor the list
        // fragment takes part.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShopItemFragment sheet = sheet(host, bread);
        // Plus takes the count from 1 to 2, and after the cancel the saved map reads {77=2}.
        sheet.requireView().findViewById(R.id.count_plus).performClick();
        sheet.requireDialog().cancel();
        waitFor("saved", () -> !RealmRuntime.getShoppingItems().isEmpty());
        assertEquals(Map.of(77, 2), RealmRuntime.getShoppingItems());
        // A new sheet for the same item is shown to delete it. The wait that follows needs the
        // Realm map to be empty.
        sheet(host, bread).requireView().findViewById(R.id.delete_btn).performClick();
        waitFor("deleted", () -> RealmRuntime.getShoppingItems().isEmpty());

        // An offer the server no longer has gets no options row; the sheet still closes.
        ShopItemFragment gone = ShopItemFragment.instance(NetworkManager.gson.fromJson("{\"id\":78,\"offer_id\":999,\"name\":\"Gone\",\"count\":1}", TypeShopListItem.class));
        gone.show(host.getSupportFragmentManager(), null);
        // The pattern allows an optional query string after offers/999.
        waitFor("offer asked", () -> api.requests().stream().anyMatch(r -> r.matches("GET offers/999(\\?.*)?")));
        // There is no state to wait for here, so the test pauses for a fixed time after the
        // request and then cancels. It passes once the fragment is no longer added.
        run(300);
        gone.requireDialog().cancel();
        waitFor("closed", () -> !gone.isAdded());
    }

    /** Removing the saved stores and pages tells the badges ("item_change" / "shop"). */
    @Test
    public void deletingSavedStoresAndPagesTellsTheBadges() {
        // Two favourite stores are saved first, so the delete has something to remove.
        BrabetorAsyncRealm.saveFavoriteStoreIds(List.of(1, 2));
        List<String> told = new ArrayList<>();
        // The receiver records the "what" extra of every local broadcast with action item_change.
        // The assertion then expects exactly one, "shop".
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getStringExtra("what"));
            }
        }, new IntentFilter("item_change"));
        RealmDataService.deleteAllFavoriteStoresAndPages();
        waitFor("broadcast", () -> !told.isEmpty());
        assertEquals(List.of("shop"), told);
        assertTrue(RealmDataService.getFavoriteStoreIds().isEmpty());
    }

    /**
     * Shows a new sheet for the item on the host and returns it once its view holds count_plus,
     * which callers tap next.
     */
    private static ShopItemFragment sheet(AppCompatActivity host, TypeShopListItem item) {
        ShopItemFragment sheet = ShopItemFragment.instance(item);
        sheet.show(host.getSupportFragmentManager(), null);
        waitFor("item sheet", () -> sheet.getView() != null && sheet.requireView().findViewById(R.id.count_plus) != null);
        return sheet;
    }

    /** Taps the row's name and waits for the item's sheet with its options. */
    private static ShopItemFragment itemSheet(ShoppingListFragment list, View row) {
        row.findViewById(R.id.name).performClick();
        // A one-element array lets the lambda keep the fragment it finds. The sheet is looked up
        // under the tag "shop_item" in the list fragment's child fragment manager.
        ShopItemFragment[] sheet = new ShopItemFragment[1];
        waitFor("item sheet", () -> (sheet[0] = (ShopItemFragment) list.getChildFragmentManager().findFragmentByTag("shop_item")) != null
                && sheet[0].getView() != null && sheet[0].requireView().findViewById(R.id.count_plus) != null);
        return sheet[0];
    }

    /**
     * Reads each attached row as "<name> <count>", adding " done" when its check box is ticked,
     * for example "Bread 2" or "Bread 1 done".
     */
    private static List<String> rows(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            out.add(text(rows.getChildAt(i), R.id.name) + " " + text(rows.getChildAt(i), R.id.count_view)
                    + (((android.widget.CheckBox) rows.getChildAt(i).findViewById(R.id.check)).isChecked() ? " done" : ""));
        return out;
    }

    private static String text(View v, int id) {
        // If v has no view with this id, the cast yields null and getText throws a
        // NullPointerException.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The home feed's top-ten row, scrolled into view. */
    private static View topTenRow(HomeFragment home) {
        RecyclerView list = home.requireView().findViewById(R.id.recycler_view);
        waitFor("home feed", () -> list.getAdapter().getItemCount() > 0);
        int at = 0;
        while (!"top_ten_offers".equals(((FeedCollectionAdapter) list.getAdapter()).getItem(at).alias)) at++;
        list.scrollToPosition(at);
        int position = at;
        // Scrolling only requests the row, and a holder exists only once the row is laid out, so
        // the test waits for it.
        waitFor("top-ten row", () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The card (a nested list's item) holding the view. */
    private static View card(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        // Climbs one parent at a time until the next parent is a RecyclerView, so the view
        // returned is that list's item and not the list itself.
        return v;
    }

    private static View visible(View view, int id) {
        // Only the view's own visibility is checked, not its parents'. A hidden match is skipped,
        // but its children are still searched.
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = visible(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }
}
