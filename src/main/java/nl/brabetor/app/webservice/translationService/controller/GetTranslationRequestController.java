package nl.brabetor.app.webservice.translationService.controller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.pm.PackageInfoCompat;

import nl.brabetor.app.application.App;
import nl.brabetor.app.network.manager.NetworkManager;
import nl.brabetor.app.service.realmEngine.RealmDataService;
import nl.brabetor.app.webservice.translationService.model.TranslationResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the app's texts. A cached set is used as long as the app has not been updated since it
 * was fetched; otherwise the set comes from the server.
 */
public class GetTranslationRequestController {
    private static final String LOCALE = "en_ZA";
    private static final String VERSION_KEY = "translations_app_version";

    public interface TranslationCallback {
        void onResult(boolean flag, TranslationResponseModel model);
    }

    /**
     * Calls back exactly once, on the main thread: (true, the cached set) when there is a usable
     * cache, (false, the server's set) after a fetch, and (true, the cached or built-in set) when
     * the fetch fails.
     */
    public static void initRequest(TranslationCallback callback) {
        if (!checkIfAppUpdate(App.context()) && RealmDataService.getTranslationData() != null) {
            callback.onResult(true, App.getInstance().getTranslationModel());
            return;
        }
        initRequestNew((error, response) ->
                callback.onResult(error, error ? App.getInstance().getTranslationModel() : response));
    }

    /** Fetches the set from the server: (false, set) on success, (true, null) on failure. */
    public static void initRequestNew(TranslationCallback callback) {
        App.getInstance().getNetworkService().getTranslations(LOCALE).enqueue(new Callback<TranslationResponseModel>() {
            @Override
            public void onResponse(@NonNull Call<TranslationResponseModel> call, @NonNull Response<TranslationResponseModel> response) {
                TranslationResponseModel body = response.body();
                NetworkManager.onMain(() -> {
                    if (body != null) {
                        App.context().getSharedPreferences(VERSION_KEY, Context.MODE_PRIVATE).edit()
                                .putLong(VERSION_KEY, versionCode(App.context())).apply();
                    }
                    callback.onResult(body == null, body);
                });
            }

            @Override
            public void onFailure(@NonNull Call<TranslationResponseModel> call, @NonNull Throwable t) {
                Log.w("Translations", t);
                NetworkManager.onMain(() -> callback.onResult(true, null));
            }
        });
    }

    /** True when the installed version differs from the one that fetched the stored texts. */
    public static boolean checkIfAppUpdate(Context context) {
        return context.getSharedPreferences(VERSION_KEY, Context.MODE_PRIVATE).getLong(VERSION_KEY, -1) != versionCode(context);
    }

    private static long versionCode(Context context) {
        try {
            return PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
