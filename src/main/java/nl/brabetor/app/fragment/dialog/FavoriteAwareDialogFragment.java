/*
 * Lets a bottom-sheet dialog change the favorite state of flyers, stores and keywords, and reports
 * each success to the subclass through onFavoriteResult. changeFavoriteState hands each item type
 * to BookmarkHelper with a supplier of a wrapped network callback. onActivityResult picks up a
 * request that went through an activity started with RequestCodes.WELCOME_CODE_FOR_FAVORITES. On
 * RESULT_OK it takes the item recovered by BookmarkHelper.onLoginResultBookmark and adds it to
 * favorites through RequestManager.
 */
package nl.brabetor.app.fragment.dialog;

import android.app.Activity;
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

public abstract class FavoriteAwareDialogFragment extends MyBottomDialogFragment {

    /**
     * Called only after a favorite request succeeds, with the item the change was made for. For a
     * flyer, that item is its store.
     */
    protected abstract void onFavoriteResult(ItemTypeV2 item);

    /**
     * Types are checked in order, so an item matching both TypeStoreSimple and TypeStore takes the
     * simple-store path. Any other item type is ignored, and no result is reported.
     */
    protected void changeFavoriteState(ItemTypeV2 item) {
        if (item instanceof TypeFlier) {
            TypeFlier flier = (TypeFlier) item;
            BookmarkHelper.updateFavoriteState(flier, getActivity(), this, () -> wrap(new SimpleNetCallback<List<Integer>>() {
                @Override
                public void onSuccess(List<Integer> result, int statusCode) {
                    // A flyer is reported as a TypeStore built from its store id and store name,
                    // so subclasses see the store rather than the flyer.
                    onFavoriteResult(new TypeStore(flier.getStore_id(), flier.getStore_name()));
                }
            }));
        } else if (item instanceof TypeStoreSimple) {
            BookmarkHelper.updateFavoriteState((TypeStoreSimple) item, getActivity(), this, () -> wrap(new SimpleNetCallback<List<Integer>>() {
                @Override
                public void onSuccess(List<Integer> result, int statusCode) {
                    onFavoriteResult(item);
                }
            }));
        } else if (item instanceof TypeStore) {
            BookmarkHelper.updateFavoriteState((TypeStore) item, getActivity(), this, () -> wrap(new SimpleNetCallback<List<Integer>>() {
                @Override
                public void onSuccess(List<Integer> result, int statusCode) {
                    onFavoriteResult(item);
                }
            }));
        } else if (item instanceof TypeKeyword) {
            BookmarkHelper.updateKeywordState(item.id, getActivity(), this, () -> wrap(new SimpleNetCallback<List<Integer>>() {
                @Override
                public void onSuccess(List<Integer> result, int statusCode) {
                    // Only the id is kept: the reported keyword is a fresh TypeKeyword made from
                    // the item's id.
                    onFavoriteResult(new TypeKeyword(item.id));
                }
            }));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes, or a result other than RESULT_OK, leave favorites untouched.
        if (requestCode == RequestCodes.WELCOME_CODE_FOR_FAVORITES && resultCode == Activity.RESULT_OK) {
            ItemTypeV2 activityResult = BookmarkHelper.onLoginResultBookmark(data);
            // Only keywords and simple stores are added here. Any other item recovered from the
            // result data is dropped without a callback.
            if (activityResult instanceof TypeKeyword) {
                RequestManager.addTopicToFavorites(getActivity(), activityResult.id, wrap(new SimpleNetCallback<List<Integer>>() {
                    @Override
                    public void onSuccess(List<Integer> result, int statusCode) {
                        onFavoriteResult(activityResult);
                    }
                }));
            } else if (activityResult instanceof TypeStoreSimple) {
                RequestManager.addStoresToFavorites(getActivity(), (TypeStoreSimple) activityResult, wrap(new SimpleNetCallback<List<Integer>>() {
                    @Override
                    public void onSuccess(List<Integer> result, int statusCode) {
                        onFavoriteResult(activityResult);
                    }
                }));

            }
        }

    }

}
