package nl.brabetor.app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import nl.brabetor.app.RealmRuntime;
import nl.brabetor.app.application.App;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.TypeOffer;
import nl.brabetor.app.dataModel.neww.TypeShopListItem;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.service.realmEngine.BrabetorAsyncRealm;

/**
 * The add-to-my-list control of an offer row: each tap puts one more of the offer on the shopping
 * list (Realm and the server), swaps the row's add button for its count, and sends the
 * "item_change"/"shop" broadcast that refreshes the My-list badges.
 */
public class AddToMyListHelper {
    private final Context context;
    private final boolean keepAddButton;

    /**
     * @param context the row's context, the hosting activity
     * @param keepAddButton false (every caller): the add button gives way to the count once the
     *                      offer is on the list; true keeps it shown beside the count
     */
    public AddToMyListHelper(Context context, boolean keepAddButton) {
        // A row inflated in a themed context (e.g. a sheet's) holds its activity as a base context.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        this.context = context;
        this.keepAddButton = keepAddButton;
    }

    /**
     * @param completed   the entry is saved as already done (ticked off)
     * @param hideCount   the count view is left hidden, e.g. where the row shows no count
     */
    public void open(ItemTypeV2 item, View addButton, TextView countView, boolean completed, boolean hideCount) {
        if (!(item instanceof TypeOffer)) return;
        Integer saved = RealmRuntime.getShoppingItems().get(item.id);
        int count = (saved == null ? 0 : saved) + 1;

        BrabetorAsyncRealm.saveShopItem(item.id, count, completed);
        // Realm already holds the count; the server's answer changes nothing here.
        RequestManager.setListCount((Activity) context, new TypeShopListItem((TypeOffer) item), count, null);
        LocalBroadcastManager.getInstance(App.context()).sendBroadcast(new Intent("item_change").putExtra("what", "shop"));

        addButton.setVisibility(keepAddButton ? View.VISIBLE : View.GONE);
        countView.setVisibility(hideCount ? View.GONE : View.VISIBLE);
        countView.setAlpha(1.0f);
        countView.setText(String.valueOf(count));
    }
}
