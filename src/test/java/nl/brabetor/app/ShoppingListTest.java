package nl.brabetor.app;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabetor.app.activity.MainActivity;
import nl.brabetor.app.fragment.HomeFragment;
import nl.brabetor.app.fragment.OfferFragment;
import nl.brabetor.app.fragment.ShoppingListFragment;
import nl.brabetor.app.fragment.dialog.ShopItemFragment;
import nl.brabetor.app.recyclerview.adapter.impl.FeedCollectionAdapter;
import nl.brabetor.app.viewpager.MainTabLayout;

import org.junit.Test;

public class ShoppingListTest extends AppTest {

    @Test
    public void addMarkChangeAndDelete() {
        MainActivity main = openMain();
        TextView badge = ((MainTabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).getCustomView().findViewById(R.id.tab_badge);

        // One offer added from the home feed's top-ten row, one from the sheet its card opens.
        View row = topTenRow(shown(main, HomeFragment.class));
        View first = card(visible(row, R.id.add_list));
        String firstName = text(first, R.id.name);
        visible(first, R.id.add_list).performClick();
        waitFor("badge 1", () -> "1".contentEquals(badge.getText()));
        assertEquals("1", text(first, R.id.count_view));
        View second = card(visible(row, R.id.add_list));
        String secondName = text(second, R.id.name);
        second.performClick();
        waitFor("offer sheet", () -> shown(main, OfferFragment.class) != null && shown(main, OfferFragment.class).requireView().findViewById(R.id.add_list) != null);
        OfferFragment sheet = shown(main, OfferFragment.class);
        assertEquals("opening the sheet adds nothing", "1", badge.getText().toString());
        sheet.requireView().findViewById(R.id.add_list).performClick();
        waitFor("badge 2", () -> "2".contentEquals(badge.getText()));
        sheet.dismiss();

        ((MainTabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).view.performClick();
        waitFor("my list", () -> shown(main, ShoppingListFragment.class) != null);
        ShoppingListFragment list = shown(main, ShoppingListFragment.class);
        RecyclerView rows = list.requireView().findViewById(R.id.rv);
        waitFor("two rows", () -> rows.getChildCount() == 2);
        System.out.println("T5 rows " + rows(rows) + " " + firstName + " " + secondName);

        // marked done: the flyer viewer's badge and the start badge leave it out
        rows.getChildAt(0).findViewById(R.id.check).performClick();
        assertEquals(1, RealmRuntime.getShoppingItemsWithoutMarked().size());

        rows.getChildAt(1).findViewById(R.id.name).performClick();
        waitFor("item sheet", () -> list.getChildFragmentManager().findFragmentByTag("shop_item") != null
                && list.getChildFragmentManager().findFragmentByTag("shop_item").requireView().findViewById(R.id.count_plus) != null);
        ShopItemFragment item = (ShopItemFragment) list.getChildFragmentManager().findFragmentByTag("shop_item");
        item.requireView().findViewById(R.id.count_plus).performClick();
        item.requireDialog().cancel();
        waitFor("count 2", () -> rows(rows).contains(secondName + " 2"));
        System.out.println("T5 rows " + rows(rows));

        rows.getChildAt(0).findViewById(R.id.name).performClick();
        waitFor("item sheet", () -> list.getChildFragmentManager().findFragmentByTag("shop_item") != null
                && list.getChildFragmentManager().findFragmentByTag("shop_item") != item
                && list.getChildFragmentManager().findFragmentByTag("shop_item").requireView().findViewById(R.id.delete_btn) != null);
        list.getChildFragmentManager().findFragmentByTag("shop_item").requireView().findViewById(R.id.delete_btn).performClick();
        waitFor("one row", () -> rows.getChildCount() == 1);
        System.out.println("T5 rows " + rows(rows));
    }

    private static List<String> rows(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            out.add(text(rows.getChildAt(i), R.id.name) + " " + text(rows.getChildAt(i), R.id.count_view)
                    + (((android.widget.CheckBox) rows.getChildAt(i).findViewById(R.id.check)).isChecked() ? " done" : ""));
        return out;
    }

    private static String text(View v, int id) {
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
        waitFor("top-ten row", () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The card (a nested list's item) holding the view. */
    private static View card(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static View visible(View view, int id) {
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = visible(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }
}
