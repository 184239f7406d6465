package nl.brabetor.app.network.manager.request;

import android.app.Activity;
import android.net.Uri;

import nl.brabetor.app.dataModel.modelCityes.Response;
import nl.brabetor.app.network.RequestManager;
import nl.brabetor.app.service.BaseCallback;

/**
 * Lazily created singleton for the city lists of the location choice.
 */
public class CitiesRequestManager {
    private static CitiesRequestManager instance;

    private CitiesRequestManager() { }

    public static CitiesRequestManager getInstance() {
        if (instance == null) instance = new CitiesRequestManager();
        return instance;
    }

    public void getPopularLocations(Activity activity, BaseCallback<Response> callback) {
        RequestManager.get(activity, "cities/popular", Response.class, callback);
    }

    /** Cities whose name matches the query; page 0 is the first page. */
    public void getCitySearchResults(Activity activity, String query, int page, BaseCallback<Response> callback) {
        RequestManager.get(activity, "cities?filter.query=" + Uri.encode(query) + "&page=" + page, Response.class, callback);
    }
}
