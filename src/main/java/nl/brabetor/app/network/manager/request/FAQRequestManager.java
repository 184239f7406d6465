/*
 * Fetches the FAQ content for the en_ZA locale as an authenticated request with no parameters and
 * hands the result to a BaseCallback. On success the untyped response object is turned back into
 * JSON with the shared gson instance and parsed into ModelFaq, so the caller gets a typed model
 * with the status code. On failure the callback gets a null result with the message and status
 * code.
 */
package nl.brabetor.app.network.manager.request;

import androidx.appcompat.app.AppCompatActivity;

import nl.brabetor.app.dataModel.modelFaq.ModelFaq;
import nl.brabetor.app.network.listener.NetworkCallBack;
import nl.brabetor.app.network.manager.NetworkManager;
import nl.brabetor.app.network.model.NetworkModel;
import nl.brabetor.app.service.BaseCallback;

public class FAQRequestManager {
    public static FAQRequestManager instance;

    /**
     * Creates the single instance on the first call and returns that same object on later calls.
     */
    public static FAQRequestManager getInstance() {
        if (instance == null) instance = new FAQRequestManager();
        return instance;
    }

    public void getFAQContent(AppCompatActivity mActivity, BaseCallback<ModelFaq> callback) {

        NetworkModel networkModel = new NetworkModel();
        networkModel.setHaveParam(false);
        networkModel.setHasAuthToken(true);
        networkModel.setMethodType("getNonBody");

        new NetworkManager("content/faq?locale=en_ZA", false, networkModel).initService(new NetworkCallBack() {
            @Override
            public void onResponse(int statusCode, String message, Object jsonObject) {

                // The response arrives typed only as Object, so it is written back to a JSON
                // string, which gson can then map onto the ModelFaq fields.
                String response = NetworkManager.gson.toJson(jsonObject);
                ModelFaq getFaqResponseModel = NetworkManager.gson.fromJson(response, ModelFaq.class);
                callback.onSuccess(getFaqResponseModel, statusCode);
            }

            @Override
            public void onFailure(String message, int statusCode) {
                callback.onFailure(null, message, statusCode);
            }
        });
    }
}
