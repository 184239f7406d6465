package nl.brabetor.app.network.manager;

import java.util.HashMap;
import java.util.Map;

import nl.brabetor.app.application.App;
import nl.brabetor.app.dataModel.AppProps;
import nl.brabetor.app.service.BaseCallback;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Requests on absolute URLs: the app properties, the promotion host and the click stream.
 */
public class Api {
    private static final String CLICKSTREAM_URL = "https://clickstream-api.leaflet-app.example/api/clickstream/";

    /**
     * Never null: until the server's properties arrive (or when they never do) the defaults of
     * AppProps apply, which SettingsLocation relies on.
     */
    public static AppProps appProps = new AppProps();

    /** Fetches the app properties into appProps; onDone runs afterwards, on failure as well. */
    public static void updateAppPropsData(Runnable onDone) {
        request(NetworkManager.BASE_URL + "app-props", AppProps.class, new BaseCallback<AppProps>() {
            @Override
            public void onSuccess(AppProps result, int statusCode) {
                appProps = result;
                onDone.run();
            }

            @Override
            public void onFailure(Object result, String message, int statusCode) {
                onDone.run();
            }

            @Override
            public void onInvalidResponse() {
                onDone.run();
            }
        });
    }

    /** GET of an absolute URL, the body bound to type. */
    public static <T> void request(String url, Class<T> type, BaseCallback<T> callback) {
        request(NetworkManager.authorize(new Request.Builder().url(url)).build(), type, callback);
    }

    /** @param callback may be null when the answer does not matter */
    public static <T> void request(Request request, Class<T> type, BaseCallback<T> callback) {
        APIExtended.requestNew(request, NetworkManager.gson, type, callback, true);
    }

    /** The install's id sent with every click-stream event. */
    public static String getIdentifier() {
        return App.getAppUUid();
    }

    public static void buttonClick(String page, String name, Map<String, ?> params) {
        track("button-click", page, name, params);
    }

    public static void impression(String page, String name, Map<String, ?> params) {
        track("impression", page, name, params);
    }

    public static void pageView(String page, String name, Map<String, ?> params) {
        track("page-view", page, name, params);
    }

    /**
     * PUT .../clickstream/{event}/android/{page}/{name} with the params and the identifier as JSON,
     * in the form PromotionHandler uses. Nothing is reported back; a failure is dropped.
     */
    private static void track(String event, String page, String name, Map<String, ?> params) {
        Map<String, Object> body = new HashMap<>(params);
        body.put("identifier", getIdentifier());
        request(new Request.Builder()
                .url(CLICKSTREAM_URL + event + "/android/" + page + "/" + name)
                .put(RequestBody.create(NetworkManager.JSON, NetworkManager.gson.toJson(body)))
                .build(), Object.class, null);
    }
}
