package nl.brabetor.app.network.listener;

/**
 * Untyped result of a NetworkManager request: data is the JSON body read as plain objects
 * (maps, lists, strings, numbers), which callers bind to their model with NetworkManager.gson.
 */
public interface NetworkCallBack {

    void onResponse(int statusCode, String message, Object data);

    void onFailure(String message, int statusCode);
}
