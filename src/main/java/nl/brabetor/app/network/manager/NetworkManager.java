/*
 * Sends requests for paths under BASE_URL through APIExtended and owns the app's one OkHttpClient,
 * which is built lazily and shared by every request. The client's interceptor can point the known
 * hosts at an address from a system property. initService builds the request from a NetworkModel
 * and hands the bound JSON to a NetworkCallBack on the main thread. When the server answers 401,
 * initService can call refreshToken, which stores new tokens in User, and then send the same
 * request once more.
 */
package nl.brabetor.app.network.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.brabetor.app.application.App;
import nl.brabetor.app.dataModel.ModelUserInfo;
import nl.brabetor.app.network.listener.NetworkCallBack;
import nl.brabetor.app.network.model.NetworkModel;
import nl.brabetor.app.service.BaseCallback;
import nl.brabetor.app.settings.User;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Runs requests against the API base (relative paths) and owns the one OkHttpClient of the app.
 */
public class NetworkManager {
    public static final String BASE_URL = "https://api.brochures.example/api/";
    public static final Gson gson = new Gson();
    public static final MediaType JSON = MediaType.parse("application/json");

    /**
     * The hosts the app talks to. When the system property "brabetor.api" holds an address
     * (e.g. http://127.0.0.1:8090), requests for them go there instead, path and query kept. The
     * property is read per request.
     */
    private static final List<String> API_HOSTS = Arrays.asList(
            "api.brochures.example", "api.leaflet-app.example", "clickstream-api.leaflet-app.example");
    /**
     * Built on the first getSingleClient call; the synchronized accessor keeps concurrent first
     * calls from building two clients.
     */
    private static OkHttpClient client;

    private final String relativePath;
    private final boolean refreshOnUnauthorized;
    private final NetworkModel model;

    /**
     * @param refreshOnUnauthorized when the server refuses the token (401), refresh it once and
     *                              send the request again
     */
    public NetworkManager(String relativePath, boolean refreshOnUnauthorized, NetworkModel model) {
        this.relativePath = relativePath;
        this.refreshOnUnauthorized = refreshOnUnauthorized;
        this.model = model;
    }

    public static synchronized OkHttpClient getSingleClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                String api = System.getProperty("brabetor.api");
                if (!TextUtils.isEmpty(api) && API_HOSTS.contains(request.url().host())) {
                    HttpUrl target = HttpUrl.get(api);
                    request = request.newBuilder().url(request.url().newBuilder()
                            .scheme(target.scheme()).host(target.host()).port(target.port()).build()).build();
                }
                return chain.proceed(request);
            }).build();
        }
        return client;
    }

    /** Runs the task on the main thread, where every request result is handed over. */
    public static void onMain(Runnable task) {
        // Handler.post always queues the task, so it runs later even when the caller is already on
        // the main thread.
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Adds the user's access token, when there is one. */
    public static Request.Builder authorize(Request.Builder builder) {
        // The builder is changed in place and returned, so initService can ignore the return
        // value; with no token or an empty one, no header is added.
        String token = User.getInstance(App.context()).getAccessToken();
        return TextUtils.isEmpty(token) ? builder : builder.header("Authorization", "Bearer " + token);
    }

    public void initService(NetworkCallBack callBack) {
        Request.Builder builder = new Request.Builder().url(BASE_URL + relativePath);
        // Any other value is upper-cased and sent with a "{}" body, so "post" becomes a POST.
        if ("getNonBody".equals(model.getMethodType())) builder.get();
        else builder.method(model.getMethodType().toUpperCase(), RequestBody.create(JSON, "{}"));
        if (model.hasAuthToken()) authorize(builder);

        // Binding to Object gives gson's plain maps, lists, strings and numbers, which is the
        // untyped data NetworkCallBack promises.
        APIExtended.requestNew(builder.build(), gson, Object.class, new BaseCallback<Object>() {
            @Override
            public void onSuccess(Object data, int statusCode) {
                callBack.onResponse(statusCode, "OK", data);
            }

            @Override
            public void onFailure(Object result, String message, int statusCode) {
                // Only a 401 on a manager built with the flag set triggers a refresh; every other
                // failure goes straight to the caller.
                if (statusCode == 401 && refreshOnUnauthorized) {
                    refreshToken(new NetworkCallBack() {
                        @Override
                        public void onResponse(int code, String msg, Object data) {
                            // The retry is built with the flag off, so a second 401 is reported to
                            // the caller instead of refreshing again.
                            new NetworkManager(relativePath, false, model).initService(callBack);
                        }

                        @Override
                        public void onFailure(String msg, int code) {
                            // If the refresh fails, the caller still sees the original 401 message
                            // and status, not the refresh's failure.
                            callBack.onFailure(message, statusCode);
                        }
                    }, null);
                } else {
                    callBack.onFailure(message, statusCode);
                }
            }

            @Override
            public void onInvalidResponse() {
                // A body that binds to null, such as an empty one, is reported as a failure with
                // status 204.
                callBack.onFailure("Empty response", 204);
            }
        }, true);
    }

    /**
     * Trades the stored refresh token for new tokens and stores them in User. The callback gets
     * the new ModelUserInfo, or the failure.
     */
    public static void refreshToken(NetworkCallBack callBack, Activity activity) {
        // The body is {"refresh_token": …}, and the request carries no Authorization header.
        String body = gson.toJson(Collections.singletonMap("refresh_token",
                User.getInstance(App.context()).getRefreshToken()));
        Request request = new Request.Builder().url(BASE_URL + "auth/refresh")
                .post(RequestBody.create(JSON, body)).build();
        APIExtended.requestNew(request, gson, ModelUserInfo.class, new BaseCallback<ModelUserInfo>() {
            @Override
            public void onSuccess(ModelUserInfo info, int statusCode) {
                // The tokens are stored before the callback runs, so the retry at initService
                // picks up the new access token through authorize.
                User.getInstance(App.context()).updateUserInfo(info);
                callBack.onResponse(statusCode, "OK", info);
            }

            @Override
            public void onFailure(Object result, String message, int statusCode) {
                callBack.onFailure(message, statusCode);
            }

            @Override
            public void onInvalidResponse() {
                callBack.onFailure("Empty response", 204);
            }
        }, true);
    }
}
