package nl.brabetor.app.helper;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.List;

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
import nl.brabetor.app.settings.User;

/**
 * Toggles favourites on the server: a store (a flyer stands for its store) or a topic. A favourite
 * is removed when it is one, added otherwise; the callback gets the new list of favourite ids,
 * already stored by RequestManager.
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
            RequestManager.removeTopicFromFavorites(activity, keywordId, callback.get());
        } else if (isGuest(activity)) {
            startLogin(new TypeKeyword(keywordId), activity, fragment);
        } else {
            RequestManager.addTopicToFavorites(activity, keywordId, callback.get());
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
            RequestManager.removeStoreFromFavorites(activity, store.id, callback.get());
        } else if (isGuest(activity)) {
            startLogin(store, activity, fragment);
        } else {
            RequestManager.addStoresToFavorites(activity, store, callback.get());
        }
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
