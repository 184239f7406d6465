package nl.brabetor.app.network.manager.request;

import java.util.Collections;

import nl.brabetor.app.dataModel.ModelUserInfo;
import nl.brabetor.app.network.manager.APIExtended;
import nl.brabetor.app.network.manager.Api;
import nl.brabetor.app.network.manager.NetworkManager;
import nl.brabetor.app.service.BaseCallback;

import okhttp3.Request;
import okhttp3.RequestBody;

public class AuthRequestManager {

    /**
     * Asks tokens for a guest, identified by the install's id. Sent without a token, since the
     * user has none yet.
     */
    public static void getAnonymousTokens(BaseCallback<ModelUserInfo> callback) {
        String body = NetworkManager.gson.toJson(Collections.singletonMap("identifier", Api.getIdentifier()));
        Request request = new Request.Builder().url(NetworkManager.BASE_URL + "auth/anonymous")
                .post(RequestBody.create(NetworkManager.JSON, body)).build();
        APIExtended.requestNew(request, NetworkManager.gson, ModelUserInfo.class, callback, true);
    }
}
