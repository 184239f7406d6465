package nl.brabetor.app.helper;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import nl.brabetor.app.RealmRuntime;
import nl.brabetor.app.activity.WelcomeActivity;
import nl.brabetor.app.constants.RequestCodes;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.TypeFlier;
import nl.brabetor.app.dataModel.neww.TypeKeyword;
import nl.brabetor.app.dataModel.neww.TypeStore;
import nl.brabetor.app.dataModel.neww.TypeStoreSimple;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.service.BaseCallback;
import nl.brabetor.app.service.realmEngine.BrabetorAsyncRealm;
import nl.brabetor.app.settings.User;

/**
 * Toggles favourites on the server: a store (a flyer stands for its store) or a topic. A favourite
 * is removed when it is one, added otherwise; the callback gets the new list of favourite ids.
 * A guest who adds one is first sent to the sign-in screen (WelcomeActivity, for a result under
 * RequestCodes.WELCOME_CODE_FOR_FAVORITES, from the fragment when one is given); the item waits
 * here, and the caller adds it after RESULT_OK with onLoginResultBookmark.
 */
public class BookmarkHelper {

    /** Gives the callback only when the request is sent, so no callback is made for nothing. */
    public interface CallbackSupplier {
        BaseCallback<List<Integer>> get();
    }

    private static ItemTypeV2 waitingBookmark;

    public static void updateFavoriteState(TypeFlier flier, Activity activity, Fragment fragment, CallbackSupplier callback) {
        toggleStore(new TypeStoreSimple(flier.getStore_id(), flier.getStore_name(), null), activity, fragment, callback);
    }

    public static void updateFavoriteState(TypeStoreSimple store, Activity activity, Fragment fragment, CallbackSupplier callback) {
        toggleStore(store, activity, fragment, callback);
    }

    public static void updateFavoriteState(TypeStore store, Activity activity, Fragment fragment, CallbackSupplier callback) {
        toggleStore(new TypeStoreSimple(store), activity, fragment, callback);
    }

    public static void updateKeywordState(int keywordId, Activity activity, Fragment fragment, CallbackSupplier callback) {
        if (RealmRuntime.getFavKeywords().contains(keywordId)) {
            RequestManager.removeTopicFromFavorites(activity, keywordId, saving(callback, BrabetorAsyncRealm::saveFavoriteKeywordIds));
        } else if (isGuest(activity)) {
            startLogin(new TypeKeyword(keywordId), activity, fragment);
        } else {
            RequestManager.addTopicToFavorites(activity, keywordId, saving(callback, BrabetorAsyncRealm::saveFavoriteKeywordIds));
        }
    }

    /** The item that waited for the sign-in, once; null when there is none. */
    public static ItemTypeV2 onLoginResultBookmark(Intent data) {
        ItemTypeV2 item = waitingBookmark;
        waitingBookmark = null;
        return item;
    }

    private static void toggleStore(TypeStoreSimple store, Activity activity, Fragment fragment, CallbackSupplier callback) {
        if (RealmRuntime.getFavoriteStoreIds().contains(store.id)) {
            RequestManager.removeStoreFromFavorites(activity, store.id, saving(callback, BrabetorAsyncRealm::saveFavoriteStoreIds));
        } else if (isGuest(activity)) {
            startLogin(store, activity, fragment);
        } else {
            RequestManager.addStoresToFavorites(activity, store, saving(callback, BrabetorAsyncRealm::saveFavoriteStoreIds));
        }
    }

    /**
     * The server answers the new list of favourite ids; it is stored (Realm and RealmRuntime)
     * before the caller's callback runs, so the callback reads the new state.
     */
    private static BaseCallback<List<Integer>> saving(CallbackSupplier supplier, Consumer<Collection<Integer>> store) {
        BaseCallback<List<Integer>> callback = supplier.get();
        return new BaseCallback<List<Integer>>() {
            @Override
            public void onSuccess(List<Integer> ids, int statusCode) {
                store.accept(ids);
                callback.onSuccess(ids, statusCode);
            }

            @Override
            public void onFailure(Object result, String message, int statusCode) {
                callback.onFailure(result, message, statusCode);
            }

            @Override
            public void onInvalidResponse() {
                callback.onInvalidResponse();
            }
        };
    }

    private static boolean isGuest(Activity activity) {
        return User.getInstance(activity).isGuestUser();
    }

    private static void startLogin(ItemTypeV2 item, Activity activity, Fragment fragment) {
        waitingBookmark = item;
        Intent intent = new Intent(activity, WelcomeActivity.class);
        if (fragment != null) {
            fragment.startActivityForResult(intent, RequestCodes.WELCOME_CODE_FOR_FAVORITES);
        } else {
            activity.startActivityForResult(intent, RequestCodes.WELCOME_CODE_FOR_FAVORITES);
        }
    }
}
