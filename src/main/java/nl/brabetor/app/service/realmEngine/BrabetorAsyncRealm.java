package nl.brabetor.app.service.realmEngine;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import bolts.Task;
import io.realm.Realm;
import nl.brabetor.app.RealmRuntime;
import nl.brabetor.app.realmModel.FavoriteKeywordsIdRealm;
import nl.brabetor.app.realmModel.OpenedIdRealm;
import nl.brabetor.app.realmModel.PageIdRealm;
import nl.brabetor.app.realmModel.SearchSuggestionRealmModel;
import nl.brabetor.app.realmModel.ShopItemRealm;
import nl.brabetor.app.realmModel.StoreIdRealm;
import nl.brabetor.app.realmModel.TranslationRealmModel;

/**
 * Writes to Realm. RealmRuntime is changed at once on the calling thread; the Realm write itself
 * runs on one background thread, in call order. Favourite ids are the exception: they are written
 * before returning, because callers check RealmDataService right after a favourite change.
 */
public class BrabetorAsyncRealm {
    public static final String OPENED_FLYER = "flyer";
    public static final String OPENED_OFFER = "offer";

    /** A daemon thread, so a pending write never keeps the process alive. */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(job -> {
        Thread thread = new Thread(job, "realm-writer");
        thread.setDaemon(true);
        return thread;
    });

    private static Task<Void> writeAsync(Realm.Transaction transaction) {
        return Task.call(() -> {
            write(transaction);
            return null;
        }, WRITER);
    }

    private static void write(Realm.Transaction transaction) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(transaction);
        } finally {
            realm.close();
        }
    }

    /**
     * Replaces the stored translations; RealmDataService.getTranslationData reads the only row.
     */
    public static void updateTranslations(String translationJson) {
        writeAsync(realm -> {
            realm.delete(TranslationRealmModel.class);
            realm.copyToRealm(new TranslationRealmModel(translationJson));
        });
    }

    /**
     * Deletes the favourite stores and the saved pages. The task completes (faulted on failure)
     * once the rows are gone.
     */
    public static Task<Void> deleteAllSavedItems() {
        RealmRuntime.getFavoriteStoreIds().clear();
        return writeAsync(realm -> {
            realm.delete(StoreIdRealm.class);
            realm.delete(PageIdRealm.class);
        });
    }

    /** The server's list of favourite stores after a change replaces the stored one. */
    public static void saveFavoriteStoreIds(Collection<Integer> storeIds) {
        RealmRuntime.getFavoriteStoreIds().clear();
        RealmRuntime.getFavoriteStoreIds().addAll(storeIds);
        write(realm -> {
            realm.delete(StoreIdRealm.class);
            for (int id : storeIds) realm.copyToRealm(new StoreIdRealm(id));
        });
    }

    /** The server's list of followed keywords after a change replaces the stored one. */
    public static void saveFavoriteKeywordIds(Collection<Integer> keywordIds) {
        RealmRuntime.getFavKeywords().clear();
        RealmRuntime.getFavKeywords().addAll(keywordIds);
        write(realm -> {
            realm.delete(FavoriteKeywordsIdRealm.class);
            for (int id : keywordIds) realm.copyToRealm(new FavoriteKeywordsIdRealm(id));
        });
    }

    /**
     * Stores a shopping-list entry (key = offer id, or the entry's own id for a typed-in item). An
     * amount of 0 or less removes it, as the server does for a count of 0.
     */
    public static void saveShopItem(int id, int amount, boolean isCompleted) {
        if (amount <= 0) {
            deleteShopItem(id);
            return;
        }
        RealmRuntime.getShoppingItems().put(id, amount);
        if (isCompleted) RealmRuntime.getMarkedShopItems().add(id);
        else RealmRuntime.getMarkedShopItems().remove(id);
        writeAsync(realm -> realm.copyToRealmOrUpdate(new ShopItemRealm(id, amount, isCompleted)));
    }

    public static void deleteShopItem(int id) {
        RealmRuntime.getShoppingItems().remove(id);
        RealmRuntime.getMarkedShopItems().remove(id);
        writeAsync(realm -> {
            ShopItemRealm row = realm.where(ShopItemRealm.class).equalTo("id", id).findFirst();
            if (row != null) row.deleteFromRealm();
        });
    }

    /**
     * The shopping-list entries as id → amount; without the marked ones unless withMarked.
     */
    public static Map<Integer, Integer> getShoppingItems(boolean withMarked) {
        return withMarked ? RealmRuntime.getShoppingItems() : RealmRuntime.getShoppingItemsWithoutMarked();
    }

    /** Saves a search query, or moves it to the top of the history when it is there already. */
    public static void saveSearchHistoryItem(String query) {
        long now = System.currentTimeMillis();
        writeAsync(realm -> realm.copyToRealmOrUpdate(new SearchSuggestionRealmModel(query, now)));
    }

    /** Records an opened item; RealmRuntime calls this once per item. */
    public static void saveOpenedId(String type, int id) {
        writeAsync(realm -> realm.copyToRealm(new OpenedIdRealm(type, id)));
    }
}
