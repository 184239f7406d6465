/*
 * Lists the user's shopping-list items in a vertical RecyclerView, loaded by invalidate from
 * "user/shopping-list". Only TypeShopListItem elements are kept, and each is marked done if its
 * key is in Realm's set of marked shop items. Ticking an item saves its key, count and done flag
 * through BrabetorAsyncRealm and broadcasts a local "item_change" intent with what="shop". Tapping
 * a name opens ShopItemFragment; when it comes back with "needs_invalidate", the list reloads and
 * the same broadcast is sent.
 */
package nl.brabetor.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabetor.app.R;
import nl.brabetor.app.RealmRuntime;
import nl.brabetor.app.application.App;
import nl.brabetor.app.dataModel.neww.FeedObject;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.TypeShopListItem;
import nl.brabetor.app.fragment.base.BaseTabFragment;
import nl.brabetor.app.fragment.dialog.ShopItemFragment;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.network.SimpleNetCallback;
import nl.brabetor.app.service.realmEngine.BrabetorAsyncRealm;

/**
 * The My list tab: the user's shopping-list items (GET user/shopping-list) with their counts.
 * The check box marks an item done (kept in Realm; done items leave the badge count); tapping the
 * name opens the item's sheet, after which the list reloads when the sheet changed something.
 */
public class ShoppingListFragment extends BaseTabFragment {

    /**
     * Final and refilled in place, so the adapter, which reads it directly, sees the new contents
     * once notified.
     */
    private final List<TypeShopListItem> items = new ArrayList<>();
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass. Views are looked up on
            // every bind rather than kept.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_list_row, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TypeShopListItem item = items.get(position);
            CheckBox check = holder.itemView.findViewById(R.id.check);
            // Cleared before setChecked. Otherwise, on a reused row, the previous item's listener
            // would fire and markDone would write Realm and broadcast just because the list
            // scrolled.
            check.setOnCheckedChangeListener(null);
            check.setChecked(item.isCompleted);
            // Captures this row's item, so a tick always applies to the item now shown.
            check.setOnCheckedChangeListener((b, checked) -> markDone(item, checked));
            TextView name = holder.itemView.findViewById(R.id.name);
            name.setText(item.name);
            name.setOnClickListener(v -> openItem(item));
            ((TextView) holder.itemView.findViewById(R.id.count_view)).setText(String.valueOf(item.count));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shopping_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(view.getContext()));
        rv.setAdapter(adapter);
        ((TextView) view.findViewById(R.id.empty)).setText(App.translations().MY_LIST_EMPTY);
    }

    @Override
    protected void configureNavBar(View view) {
        super.configureNavBar(view);
        ((TextView) view.findViewById(R.id.nav_title)).setText(App.translations().MY_LIST);
    }

    /** Reloads the list; done marks come from Realm. */
    @Override
    public void invalidate() {
        super.invalidate();
        // Each call fetches the whole list again. A successful response replaces every row.
        RequestManager.get(getActivity(), "user/shopping-list", FeedObject.class, wrap(new SimpleNetCallback<FeedObject>() {
            @Override
            public void onSuccess(FeedObject feed, int code) {
                items.clear();
                // A feed without elements leaves the list empty, so only the empty message shows.
                if (feed.getElements() != null)
                    for (ItemTypeV2 element : feed.getElements())
                        if (element instanceof TypeShopListItem) {
                            TypeShopListItem item = (TypeShopListItem) element;
                            // Done marks are not taken from the server. They are looked up by key
                            // in Realm, so a mark lasts across reloads.
                            item.isCompleted = RealmRuntime.getMarkedShopItems().contains(key(item));
                            items.add(item);
                        }
                adapter.notifyDataSetChanged();
                // The message shows exactly when no shop items remain after filtering, e.g. a feed
                // holding only other element types.
                requireView().findViewById(R.id.empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }));
    }

    /** Realm key of an item: its offer id, or its own id for a typed-in item. */
    private static int key(TypeShopListItem item) {
        // A positive offerId wins: offerId 57 gives 57, and offerId 0 with id 9 gives 9.
        return item.offerId > 0 ? item.offerId : item.id;
    }

    private void markDone(TypeShopListItem item, boolean done) {
        item.isCompleted = done;
        // The current count is saved together with the done flag under the same key.
        BrabetorAsyncRealm.saveShopItem(key(item), item.count, done);
        LocalBroadcastManager.getInstance(App.context()).sendBroadcast(new Intent("item_change").putExtra("what", "shop"));
    }

    private void openItem(TypeShopListItem item) {
        ShopItemFragment sheet = ShopItemFragment.instance(item);
        // A dismiss without a result, or without a true "needs_invalidate", changes nothing here.
        sheet.addDismissListener(result -> {
            // The sheet may have deleted the item, so the badges are told as well.
            if (result != null && result.getBoolean("needs_invalidate")) {
                invalidate();
                LocalBroadcastManager.getInstance(App.context()).sendBroadcast(new Intent("item_change").putExtra("what", "shop"));
            }
        });
        // The child fragment manager ties the sheet to this fragment, and "shop_item" is its tag.
        sheet.show(getChildFragmentManager(), "shop_item");
    }
}
