package nl.brabetor.app.network.manager;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import nl.brabetor.app.service.BaseCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Sends a prepared request through the single client and binds the JSON answer.
 */
public class APIExtended {

    /**
     * @param type         the class the body is bound to with gson
     * @param callback     may be null: the answer is then dropped, and so is a failure
     * @param onMainThread hand the result over on the main thread (as Retrofit does on a device)
     *                     rather than on the network thread
     */
    public static <T> void requestNew(okhttp3.Request request, Gson gson, Type type, BaseCallback<T> callback, boolean onMainThread) {
        Executor deliver = onMainThread ? NetworkManager::onMain : Runnable::run;
        NetworkManager.getSingleClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.w("APIExtended", request.method() + " " + request.url() + ": " + e);
                if (callback != null) deliver.execute(() -> callback.onFailure(null, e.getMessage(), 0));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                int code = response.code();
                String body = response.body() != null ? response.body().string() : "";
                response.close();
                if (callback == null) return;
                if (!response.isSuccessful()) {
                    deliver.execute(() -> callback.onFailure(body, response.message(), code));
                    return;
                }
                try {
                    T result = gson.fromJson(body, type);
                    deliver.execute(() -> {
                        if (result == null) callback.onInvalidResponse();
                        else callback.onSuccess(result, code);
                    });
                } catch (JsonParseException e) {
                    Log.w("APIExtended", request.url() + ": " + e);
                    deliver.execute(() -> callback.onFailure(body, e.getMessage(), code));
                }
            }
        });
    }
}
