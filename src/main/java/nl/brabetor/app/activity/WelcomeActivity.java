// Stand-in for the sign-in screen (sign-in services are not rebuilt); see the class comment.
package nl.brabetor.app.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Collections;
import java.util.List;

import nl.brabetor.app.dataModel.neww.TypeStoreSimple;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.service.BaseCallback;

/**
 * STAND-IN for the sign-in / register screen: the sign-in services are not rebuilt, so this screen
 * shows nothing and goes on at once as the current user. It saves the "_ids" extra as favourite
 * stores (one add request per store, as the heart on a store does, each answer stored as the
 * Realm favourite ids by RequestManager), then starts the "forward_component" activity if one is named, and
 * answers RESULT_OK to a caller that started it for a result (BookmarkHelper, under
 * RequestCodes.WELCOME_CODE_FOR_FAVORITES, whose bookmark then waits to be added).
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        @SuppressWarnings("unchecked")
        List<Integer> storeIds = (List<Integer>) getIntent().getSerializableExtra("_ids");
        saveFavoriteStores(storeIds != null ? storeIds : Collections.emptyList(), 0);
    }

    /**
     * Adds the stores one after the other, so the last answer holds them all; a failed add is
     * skipped.
     */
    private void saveFavoriteStores(List<Integer> storeIds, int index) {
        if (index == storeIds.size()) {
            goOn();
            return;
        }
        Runnable next = () -> saveFavoriteStores(storeIds, index + 1);
        RequestManager.addStoresToFavorites(this, new TypeStoreSimple(storeIds.get(index), null, null), new BaseCallback<List<Integer>>() {
            @Override
            public void onSuccess(List<Integer> favoriteStoreIds, int statusCode) {
                next.run();
            }

            @Override
            public void onFailure(Object result, String message, int statusCode) {
                next.run();
            }

            @Override
            public void onInvalidResponse() {
                next.run();
            }
        });
    }

    private void goOn() {
        String forwardComponent = getIntent().getStringExtra("forward_component");
        if (forwardComponent != null) {
            startActivity(new Intent().setClassName(this, forwardComponent));
        }
        setResult(RESULT_OK);
        finish();
    }
}
