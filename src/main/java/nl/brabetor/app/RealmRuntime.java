package nl.brabetor.app;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import io.realm.Realm;
import nl.brabetor.app.realmModel.FavoriteKeywordsIdRealm;
import nl.brabetor.app.realmModel.OpenedIdRealm;
import nl.brabetor.app.realmModel.ShopItemRealm;
import nl.brabetor.app.service.realmEngine.BrabetorAsyncRealm;
import nl.brabetor.app.service.realmEngine.RealmDataService;

/**
 * In-memory view of the Realm data the UI reads while binding: favourite stores and keywords,
 * opened items and the shopping list. Read from Realm once, on first use; after that
 * BrabetorAsyncRealm changes these collections together with each Realm write, so a read right after
 * a change already sees it. Used on the main thread only.
 */
public class RealmRuntime {
    private static Set<Integer> favoriteStoreIds;
    private static Set<Integer> favKeywords;
    private static Set<Integer> openedOffers;
    private static Set<Integer> openedFliers;
    /** Shopping-list entry id → amount, in the order the entries were added. */
    private static Map<Integer, Integer> shoppingItems;
    /** Ids of shopping-list entries marked done. */
    private static Set<Integer> markedShopItems;

    private static void load() {
        if (favoriteStoreIds != null) return;
        favoriteStoreIds = RealmDataService.getFavoriteStoreIds();
        favKeywords = new HashSet<>();
        openedOffers = new HashSet<>();
        openedFliers = new HashSet<>();
        shoppingItems = new LinkedHashMap<>();
        markedShopItems = new HashSet<>();
        Realm realm = Realm.getDefaultInstance();
        for (FavoriteKeywordsIdRealm row : realm.where(FavoriteKeywordsIdRealm.class).findAll())
            favKeywords.add(row.getId());
        for (OpenedIdRealm row : realm.where(OpenedIdRealm.class).findAll())
            (BrabetorAsyncRealm.OPENED_OFFER.equals(row.getType()) ? openedOffers : openedFliers).add(row.getId());
        for (ShopItemRealm row : realm.where(ShopItemRealm.class).findAll()) {
            shoppingItems.put(row.getId(), row.getCount());
            if (row.isCompleted()) markedShopItems.add(row.getId());
        }
        realm.close();
    }

    public static Set<Integer> getFavoriteStoreIds() {
        load();
        return favoriteStoreIds;
    }

    public static Set<Integer> getFavKeywords() {
        load();
        return favKeywords;
    }

    public static Set<Integer> getOpenedOffers() {
        load();
        return openedOffers;
    }

    /** Entry id → amount; an id missing from the map is not on the list. */
    public static Map<Integer, Integer> getShoppingItems() {
        load();
        return shoppingItems;
    }

    public static Set<Integer> getMarkedShopItems() {
        load();
        return markedShopItems;
    }

    /** The entries not marked done, as id → amount. */
    public static Map<Integer, Integer> getShoppingItemsWithoutMarked() {
        Map<Integer, Integer> items = new LinkedHashMap<>(getShoppingItems());
        items.keySet().removeAll(markedShopItems);
        return items;
    }

    /** Records the flyer as opened, once. */
    public static void onFlierOpened(int flyerId) {
        load();
        if (openedFliers.add(flyerId)) BrabetorAsyncRealm.saveOpenedId(BrabetorAsyncRealm.OPENED_FLYER, flyerId);
    }

    /** Records the offer as opened, once; opened offers are shown faded in the lists. */
    public static void onOfferOpened(int offerId) {
        load();
        if (openedOffers.add(offerId)) BrabetorAsyncRealm.saveOpenedId(BrabetorAsyncRealm.OPENED_OFFER, offerId);
    }
}
