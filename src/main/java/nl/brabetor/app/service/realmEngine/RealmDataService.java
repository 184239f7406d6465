/*
 * Reads and maintains locally stored favourites, search history, translations and refresh time in
 * the default Realm database, and runs one asynchronous bulk delete. Each reading method opens its
 * own default Realm instance, queries it, copies what it needs into plain Java values or a
 * boolean, and closes the instance before returning, so callers never receive live Realm objects.
 * getFavoriteStoreIds and getTranslationData wrap their work in a write transaction, which in the
 * first lets duplicate rows be deleted during the read. No state is shared between calls.
 */
package nl.brabetor.app.service.realmEngine;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bolts.Task;

import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import nl.brabetor.app.application.App;
import nl.brabetor.app.dataModel.RefreshTime;
import nl.brabetor.app.realmModel.FavoriteKeywordsIdRealm;
import nl.brabetor.app.realmModel.PageIdRealm;
import nl.brabetor.app.realmModel.SearchSuggestionRealmModel;
import nl.brabetor.app.realmModel.StoreIdRealm;
import nl.brabetor.app.realmModel.TranslationRealmModel;
import nl.brabetor.app.webservice.translationService.model.TranslationResponseModel;

public class RealmDataService {

    private static final String TAG = RealmDataService.class.getName();

    /**
     * Remove all favorite stores and saved pages.
     * When the deletion is done, an "item_change" local broadcast is sent on the UI thread.
     */
    public static void deleteAllFavoriteStoresAndPages() {
        // The delete returns a bolts Task, and continueWith runs the broadcast step whether that
        // task succeeded, failed or was cancelled, on the UI thread executor.
        BrabetorAsyncRealm.deleteAllSavedItems()
                .continueWith(task -> {
                    LocalBroadcastManager
                            .getInstance(App.context())
                            .sendBroadcast(new Intent("item_change").putExtra("what", "shop"));
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
    }


    /**
     * Get saved stores IDs, removing duplicate rows
     * @return HashSet<Integer>
     */
    public static HashSet<Integer> getFavoriteStoreIds() {
        // A write transaction is needed because duplicate rows are deleted while iterating, and
        // deleteFromRealm only works inside one; it is committed before the instance is closed.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmResults<StoreIdRealm> rows = realm.where(StoreIdRealm.class).findAll();

        HashSet<Integer> storeIds = new HashSet<>();
        if(null != rows) {
            for (StoreIdRealm row : rows) {
                // Example: rows with ids 3, 5, 3 yield the set {3, 5}, and the second row with id
                // 3 is deleted, so after the commit each id is stored once.
                if (!storeIds.contains(row.getId())) {
                    storeIds.add(row.getId());
                } else {
                    // duplicate id
                    row.deleteFromRealm();
                }
            }
        }
        realm.commitTransaction();
        realm.close();

        // The set holds Integer values copied from the rows, so it stays usable after the Realm is
        // closed.
        return storeIds;
    }

    /**
     * Saved search keywords, newest first
     * @return List<String>
     */
    public static List<String> getSearchHistoryItems() {
        Realm realm = Realm.getDefaultInstance();
        // Sorting descending on the "savedAt" field puts the most recently saved keyword first; an
        // empty table gives an empty list.
        RealmResults<SearchSuggestionRealmModel> rows = realm.where(SearchSuggestionRealmModel.class).sort("savedAt", Sort.DESCENDING).findAll();
        List<String> keywords = new ArrayList<>();
        for(SearchSuggestionRealmModel row: rows)
            keywords.add(row.getName());
        // Names were copied into the list as Strings before closing, because Realm objects cannot
        // be read after their instance closes.
        realm.close();
        return keywords;
    }


    /**
     * Returns null if not downloaded.
     * @return TranslationResponseModel
     */
    public static TranslationResponseModel getTranslationData() {
        TranslationResponseModel translationData = null;
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        // Only the first stored row is used; with no row the method returns null, and otherwise
        // the stored JSON string is parsed by a new Gson into a TranslationResponseModel.
        TranslationRealmModel translationRealm = realm.where(TranslationRealmModel.class).findFirst();
        if (null != translationRealm) {
           String translationJson = translationRealm.getTranslationJson();
            translationData = (new Gson()).fromJson(translationJson, TranslationResponseModel.class);
        }
        realm.commitTransaction();
        realm.close();
        return translationData;
    }

    /*
     * Get saved refresh time or 0
     */
    public long getRefreshTime() {

        // Instance method, unlike the others; the value is read from the first RefreshTime row
        // before closing, and 0 is returned when no row exists.
        Realm realm = Realm.getDefaultInstance();
        RefreshTime realmRefreshTime = realm.where(RefreshTime.class).findFirst();
        if(null == realmRefreshTime) {
            realm.close();
            return 0;
        } else {
            long refreshTime = realmRefreshTime.getRefreshTime();
            realm.close();
            return refreshTime;
        }
    }

    /*
     * Check if selected page is saved
     */
    public static boolean isPageSaved(int pageId) {
        Log.d("testisPageSaved", "isPageSaved");
        Realm realm = Realm.getDefaultInstance();

        // Only the presence of a row with this "id" matters: the result is compared with null
        // after the instance is closed, without reading any of its fields.
        PageIdRealm row = realm.where(PageIdRealm.class).equalTo("id", pageId).findFirst();
        realm.close();

        if(row == null) {
            Log.d("testisPageSaved", "row == null)");
            return false;
        } else {
            Log.d("testisPageSaved", " page is  true");
            return true;
        }

    }



    /*
     * Check if selected store is favourite
     */
    public static boolean isStoreFavorite(int storeId) {
        Realm realm = Realm.getDefaultInstance();
        // Same presence test as isPageSaved, applied to stored store ids.
        StoreIdRealm row =  realm.where(StoreIdRealm.class).equalTo("id", storeId).findFirst();
        realm.close();

        if(row == null) {
            Log.d("testisPageSaved", "row == null)");
            return false;
        } else {
            Log.d("testisPageSaved", " page is  true");
            return true;
        }
    }

    /*
     * Check if selected keyword is favorite
     */
    public static boolean isKeywordFavorite(int keywordId) {
        Realm realm = Realm.getDefaultInstance();
        // Same presence test again on FavoriteKeywordsIdRealm, evaluated before the instance is
        // closed.
        boolean favorite = !(realm
                .where(FavoriteKeywordsIdRealm.class)
                .equalTo("id", keywordId).findFirst() == null);
        realm.close();
        return favorite;
    }

}
