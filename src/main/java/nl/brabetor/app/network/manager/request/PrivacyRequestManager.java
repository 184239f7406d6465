/*
 * Loads the privacy policy and the terms and conditions from the content endpoints through one
 * shared instance. Each call builds an authenticated request model with no parameters, runs it
 * through NetworkManager, and converts the untyped response into its own response model. It does
 * this by writing the response to JSON and reading it back with the shared gson instance. Success
 * reports the typed model and status code to the BaseCallback. Failure reports a null result with
 * the message and status code.
 */
package nl.brabetor.app.network.manager.request;

import androidx.appcompat.app.AppCompatActivity;

import nl.brabetor.app.dataModel.GetConditionsResponseModel;
import nl.brabetor.app.dataModel.GetPolicyResponseModel;
import nl.brabetor.app.network.listener.NetworkCallBack;
import nl.brabetor.app.network.manager.NetworkManager;
import nl.brabetor.app.network.model.NetworkModel;
import nl.brabetor.app.service.BaseCallback;

public class PrivacyRequestManager {

    public static PrivacyRequestManager instance;

    /**
     * The constructor is private, so instances come only from getInstance, which creates one on
     * its first call and reuses it afterwards.
     */
    private PrivacyRequestManager() { }

    public static PrivacyRequestManager getInstance() {
        if (instance == null)
            instance = new PrivacyRequestManager();
        return instance;
    }

    public void getPrivacy(AppCompatActivity mActivity, BaseCallback<GetPolicyResponseModel> callback) {

        NetworkModel networkModel = new NetworkModel();
        networkModel.setHaveParam(false);
        networkModel.setHasAuthToken(true);
        networkModel.setMethodType("getNonBody");

        // The type=html query asks the endpoint for the policy as HTML, and the body is then
        // parsed into GetPolicyResponseModel.
        new NetworkManager("content/privacy?type=html", true, networkModel).initService(new NetworkCallBack() {
            @Override
            public void onResponse(int statusCode, String message, Object jsonObject) {

                // The JSON round trip maps the untyped response onto the model's fields, and the
                // callback then receives the parsed policy.
                String response = NetworkManager.gson.toJson(jsonObject);
                GetPolicyResponseModel policy = NetworkManager.gson.fromJson(response, GetPolicyResponseModel.class);
                callback.onSuccess(policy, statusCode);

            }

            @Override
            public void onFailure(String message, int statusCode) {
                callback.onFailure(null, message, statusCode);
            }
        });
    }


    public void getConditions(AppCompatActivity mActivity, BaseCallback<GetConditionsResponseModel> callback) {

        NetworkModel networkModel = new NetworkModel();
        networkModel.setHaveParam(false);
        networkModel.setHasAuthToken(true);
        networkModel.setMethodType("getNonBody");

        // Works like getPrivacy, but the path has no query string and the body is parsed into
        // GetConditionsResponseModel.
        new NetworkManager("content/conditions", true, networkModel).initService(new NetworkCallBack() {
            @Override
            public void onResponse(int statusCode, String message, Object jsonObject) {

                String response = NetworkManager.gson.toJson(jsonObject);
                GetConditionsResponseModel conditions = NetworkManager.gson.fromJson(response, GetConditionsResponseModel.class);
                callback.onSuccess(conditions, statusCode);

            }

            @Override
            public void onFailure(String message, int statusCode) {
                callback.onFailure(null, message, statusCode);
            }
        });
    }
}
