/*
 * Sends a PushNotificationModel as JSON in an authorized POST to the registration endpoint and
 * turns the BaseCallback outcome into a Callback.onResult call. Success passes the server's result
 * with no error. A failure passes null with an IOException, and an unreadable response passes null
 * with no error.
 */
package nl.brabetor.app.push.controller;

import java.io.IOException;

import nl.brabetor.app.network.manager.Api;
import nl.brabetor.app.network.manager.NetworkManager;
import nl.brabetor.app.push.model.PushNotificationModel;
import nl.brabetor.app.service.BaseCallback;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Registers the device's push token with the backend.
 */
public class PushRequestController {
    private static final String REGISTER_URL = "https://api.leaflet-app.example/api/push-notifications/register";

    public interface Callback {
        /** result is the server's answer, or null with the error when the registration failed. */
        void onResult(Object result, Throwable error);
    }

    public void register(PushNotificationModel model, Callback callback) {
        Request request = NetworkManager.authorize(new Request.Builder().url(REGISTER_URL))
                .post(RequestBody.create(NetworkManager.JSON, NetworkManager.gson.toJson(model))).build();
        // Each of the three BaseCallback outcomes is mapped to its own onResult call, so callback
        // must not be null.
        Api.request(request, Object.class, new BaseCallback<Object>() {
            @Override
            public void onSuccess(Object result, int statusCode) {
                callback.onResult(result, null);
            }

            @Override
            public void onFailure(Object result, String message, int statusCode) {
                // The message joins the status and the server's message; for example, a 500 with
                // message "Server Error" gives "500 Server Error".
                callback.onResult(null, new IOException(statusCode + " " + message));
            }

            @Override
            public void onInvalidResponse() {
                // Both arguments null marks a response that could not be read, unlike a failure,
                // which carries an error.
                callback.onResult(null, null);
            }
        });
    }
}
