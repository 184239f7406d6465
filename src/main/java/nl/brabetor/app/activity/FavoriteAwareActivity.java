/*
 * Lets an activity flip an item's favourite state and hear back once the server accepts it.
 * changeFavoriteState picks the BookmarkHelper call by the item's runtime type and hands it a
 * lambda that calls wrap only when invoked, so each request counts toward UIAwareActivity's
 * loading overlay and its answer is dropped once the activity is gone. After sign-in,
 * onActivityResult sends the saved bookmark as a direct add request through the same callback
 * path.
 */
package nl.brabetor.app.activity;

import android.content.Intent;

import java.util.List;

import nl.brabetor.app.constants.RequestCodes;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.TypeFlier;
import nl.brabetor.app.dataModel.neww.TypeKeyword;
import nl.brabetor.app.dataModel.neww.TypeStore;
import nl.brabetor.app.dataModel.neww.TypeStoreSimple;
import nl.brabetor.app.helper.BookmarkHelper;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.network.SimpleNetCallback;

/**
 * Activity counterpart of FavoriteAwareDialogFragment: toggles favourites through BookmarkHelper
 * and calls onFavoriteResult only after the server call succeeds; failures produce no callback.
 */
public abstract class FavoriteAwareActivity extends UIAwareActivity {

    protected abstract void onFavoriteResult(ItemTypeV2 item);

    protected void changeFavoriteState(ItemTypeV2 item) {
        if (item instanceof TypeFlier) {
            TypeFlier model = (TypeFlier) item;
            // A flier favourites its store, so the reported item is that store.
            BookmarkHelper.updateFavoriteState(model, this, null, () -> wrap(resultCallback(new TypeStore(model.getStore_id(), model.getStore_name()))));
        } else if (item instanceof TypeStoreSimple) {
            BookmarkHelper.updateFavoriteState((TypeStoreSimple) item, this, null, () -> wrap(resultCallback(item)));
        } else if (item instanceof TypeStore) {
            BookmarkHelper.updateFavoriteState((TypeStore) item, this, null, () -> wrap(resultCallback(item)));
        } else if (item instanceof TypeKeyword) {
            // Only the id is carried over, so the reported keyword is a fresh TypeKeyword, not the
            // item passed in.
            BookmarkHelper.updateKeywordState(item.id, this, null, () -> wrap(resultCallback(new TypeKeyword(item.id))));
        }
    }

    /**
     * The server's list of ids and the status code are ignored; only the item chosen by the caller
     * is reported.
     */
    private SimpleNetCallback<List<Integer>> resultCallback(ItemTypeV2 reported) {
        return new SimpleNetCallback<List<Integer>>() {
            @Override
            public void onSuccess(List<Integer> result, int statusCode) {
                // Reached only on success; failure and invalid answers keep SimpleNetCallback's
                // own handling, so they report nothing.
                onFavoriteResult(reported);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After the sign-in screen started for a favourite, the bookmark saved before it is added.
        if (requestCode == RequestCodes.WELCOME_CODE_FOR_FAVORITES && resultCode == RESULT_OK) {
            ItemTypeV2 activityResult = BookmarkHelper.onLoginResultBookmark(data);
            // A null result or any other type, such as TypeStore, fails both checks and sends no
            // request.
            if (activityResult instanceof TypeKeyword) {
                RequestManager.addTopicToFavorites(this, activityResult.id, wrap(resultCallback(activityResult)));
            } else if (activityResult instanceof TypeStoreSimple) {
                RequestManager.addStoresToFavorites(this, (TypeStoreSimple) activityResult, wrap(resultCallback(activityResult)));
            }
        }
    }
}
