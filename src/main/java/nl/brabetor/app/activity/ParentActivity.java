/*
 * Base activity for two jobs: handling push-notification taps and passing data invalidation back
 * up the activity stack. On create and on each new intent it looks for a brabetor_fcm_data bundle.
 * If found, it may refresh the translations, reports the click with a PUT request when an id and a
 * type are present, then removes the bundle. Separately, a qualifying OK result from a child
 * activity sets a flag that finish returns to this activity's own caller.
 */
package nl.brabetor.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import nl.brabetor.app.application.App;
import nl.brabetor.app.helper.FileUtils;
import nl.brabetor.app.helper.ViewUtil;
import nl.brabetor.app.network.manager.APIExtended;
import nl.brabetor.app.network.manager.NetworkManager;
import nl.brabetor.app.service.realmEngine.BrabetorAsyncRealm;
import nl.brabetor.app.webservice.translationService.TranslationsBackup;
import nl.brabetor.app.webservice.translationService.controller.GetTranslationRequestController;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class ParentActivity extends AppCompatActivity {
    private boolean underlyingDataInvalidated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleNotificationClick(getIntent(), true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleNotificationClick(intent, true);
    }

    /**
     * Public and static so it can run on any intent, not only this activity's. updateTranslations
     * decides whether a translation refresh is attempted before the click is reported.
     */
    public static void handleNotificationClick(Intent intent, boolean updateTranslations) {
        if (intent != null && intent.getExtras() != null) {
            final Bundle firebaseData = intent.getExtras().getBundle("brabetor_fcm_data");

            if (firebaseData != null) {
                if (updateTranslations)
                    maybeUpdateTranslations();

                Log.d("Parent_activity", "handleNotificationClick");
                String id = firebaseData.getString("notification_id");
                String type = firebaseData.getString("notification_type");
                // The click is reported only when both id and type are non-empty. Each is
                // URI-encoded into its own path segment.
                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(type)) {
                    final String url = "https://api.leaflet-app.example/api/push-notifications/click/" + Uri.encode(type) + "/" + Uri.encode(id);
                    // The PUT carries an empty body labelled as JSON.
                    final RequestBody body = RequestBody.create(MediaType.parse("application/json"), "");
                    APIExtended.requestNew(new Request.Builder().url(url).method("PUT", body).build(), NetworkManager.gson, null, null, true);
                }

                // Removing the bundle from this Intent means a later pass over the same Intent
                // object finds nothing and does not report the click again.
                intent.removeExtra("brabetor_fcm_data");
            }
        }
    }

    private static void maybeUpdateTranslations() {
        // Refreshes only when checkIfAppUpdate returns true. A successful response updates the
        // Realm copy, the in-memory model and the backup, while an error leaves all three
        // unchanged.
        if (GetTranslationRequestController.checkIfAppUpdate(App.context())) {
            GetTranslationRequestController.initRequestNew((error, response) -> {
                if (!error) {
                    BrabetorAsyncRealm.updateTranslations(FileUtils.getSimpleGSON().toJson(response));
                    App.getInstance().setTranslationModel(response);
                    TranslationsBackup.saveTranslationBackup(response.getMap());
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The flag is set by an OK result that either uses DATA_UPDATE_CODE or carries
        // _invalidate=true. Nothing here ever clears it once set.
        if (resultCode == RESULT_OK) {
            if (requestCode == App.DATA_UPDATE_CODE || ViewUtil.getBoolean(data, "_invalidate")) {
                underlyingDataInvalidated = true;
            }
        }
    }

    public boolean didAppDataInvalidated() {
        return underlyingDataInvalidated;
    }

    @Override
    public void finish() {
        // The result is set before super.finish so it reaches the caller. Since the caller's
        // onActivityResult reads the same _invalidate extra, the flag passes up each
        // ParentActivity in the chain.
        if (underlyingDataInvalidated) {
            setResult(RESULT_OK, new Intent("").putExtra("_invalidate", underlyingDataInvalidated));
        }
        super.finish();
    }
}
