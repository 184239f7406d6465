/*
 * Keeps the user's chosen location (selection mode, city name, province, slug, coordinates and
 * range) in a private SharedPreferences file and turns it into query-string filters for API
 * requests. One lazily created instance is shared, and its getters fall back to Api.appProps
 * values or fixed defaults when nothing is saved. saveLocationSettings writes only the arguments
 * that are not null, apart from the selection type. Coordinates are stored as Gson JSON, and
 * getLatLon reads them back only through SharedPreferencesHelper. getLocationFilter chooses
 * coordinate parameters or city-slug parameters depending on the saved selection type.
 */
package nl.brabetor.app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import nl.brabetor.app.application.App;
import nl.brabetor.app.dataModel.LocationPointModel;
import nl.brabetor.app.dataModel.ModelLocationSettings;
import nl.brabetor.app.helper.SharedPreferencesHelper;
import nl.brabetor.app.network.manager.Api;

public class SettingsLocation {
    // Sharedpreference keys
    public static String RANGE = "RANGE";
    public static String CITY_NAME = "CITY_NAME";
    public static String PROVINCE = "PROVINCE";
    public static String LAT_LONG = "LAT_LONG";
    public static String SLUG = "SLUG";
    public static String SELECTED_TYPE = "SELECTED_TYPE";

    /**
     * The four values stored under SELECTED_TYPE; getLocationFilter treats MAP and AUTOMATIC as
     * coordinate based and DEFAULT and FROM_LIST as slug based.
     */
    public static String SELECTION_TYPE_DEFAULT = "SELECTED_TYPE_DEFAULT";
    public static String SELECTION_TYPE_AUTOMATIC = "SELECTED_TYPE_AUTOMATIC";
    public static String SELECTION_TYPE_FROM_LIST = "SELECTED_TYPE_FROM_LIST"; // from select list
    public static String SELECTION_TYPE_FROM_MAP = "SELECTED_TYPE_FROM_MAP"; // from map

    // Singleton instance
    private static SettingsLocation mInstance;
    // Shared preference needed to store settings
    private SharedPreferences mSharedPreferences;
    // Editor to make changes to shared preference
    private SharedPreferences.Editor mEditor;
    // Parsing LocationPointModel to Json
    private Gson gson;
    private Context mContext;

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static SettingsLocation getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SettingsLocation(context);
        }
        return mInstance;
    }

    // We ensure that there is only one instance of SettingsLocation app-wide.
    private SettingsLocation(Context context) {
        // The preferences file is opened through the application context, while mContext keeps the
        // context exactly as passed and is used only for the SharedPreferencesHelper lat/long
        // calls.
        mSharedPreferences = context.getApplicationContext().getSharedPreferences("xyz.binomial.brabetor",
                Context.MODE_PRIVATE);
        gson = new Gson();
        mContext = context;
    }

    /**
     * get cityName (name of last selected city), returns default city name from app properties if not available
     * @return String
     */
    public static String cityName() {
        return SettingsLocation.getInstance(App.context()).getCityName();
    }

    /**
     * GETTER
     */
    public String getCityName() {
        // Falls back to the city from Api.appProps until a city name has been saved.
        return mSharedPreferences.getString(CITY_NAME, Api.appProps.getCity());
    }

    public String getProvince() {
        return mSharedPreferences.getString(PROVINCE, "");
    }

    public String getSlug() {
        return mSharedPreferences.getString(SLUG, Api.appProps.getSlug());
    }

    public String getLocationSelectionType() {
        // With nothing saved this returns SELECTION_TYPE_DEFAULT, so a first run builds the
        // slug-based filter.
        return mSharedPreferences.getString(SELECTED_TYPE, SELECTION_TYPE_DEFAULT);
    }

    public LocationPointModel getLatLon() {
        // A null or empty stored string falls back to the default latitude and longitude from
        // Api.appProps, so this never returns null.
        String latLon = SharedPreferencesHelper.getLatLong(mContext, LAT_LONG, null);
        if (!TextUtils.isEmpty(latLon)) {
            return gson.fromJson(latLon, LocationPointModel.class);
        } else {
            return new LocationPointModel(Api.appProps.getDefaultLatitude(), Api.appProps.getDefaultLongitude());
        }


    }

    public int getRange() {
        // Falls back to 25 when no range has been saved.
        return mSharedPreferences.getInt(RANGE, 25);
    }


    /**
     * setter
     */
    public void saveLocationSettings(ModelLocationSettings mls) {
        saveLocationSettings(mls.selectType, mls.cityName, mls.slug, mls.latLon, mls.range,
                mls.province);
    }

    /**
     * Set user location settings
     * @param selectType String
     * @param cityName String
     * @param slug String
     * @param latLon LocationPointModel
     * @param range Integer
     * @param province String
     */
    public void saveLocationSettings(String selectType, String cityName,
                                      String slug, LocationPointModel latLon, Integer range, String province) {
        // A fresh editor is taken on each call and kept in the field.
        mEditor = mSharedPreferences.edit();

        // Written even when null; for SharedPreferences a null string removes the key, so a later
        // read returns SELECTION_TYPE_DEFAULT.
        mEditor.putString(SELECTED_TYPE, selectType);
        // For every other argument, null leaves the previously saved value untouched, so callers
        // can update only some fields.
        if (range != null) {
            mEditor.putInt(RANGE, range);
        }

        if (cityName != null) {
            mEditor.putString(CITY_NAME, cityName);
        }
        if (province != null) {
            mEditor.putString(PROVINCE, province);
        }
        if (slug != null) {
            mEditor.putString(SLUG, slug);
        }
        if (latLon != null) {
            // The JSON is written both under LAT_LONG in this file and through
            // SharedPreferencesHelper, and getLatLon reads only the helper's copy.
            String latLonJson = gson.toJson(latLon);

            mEditor.putString(LAT_LONG, latLonJson);
            SharedPreferencesHelper.putLatLong(mContext, LAT_LONG, latLonJson);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // printCitySettings already sees the new values.
        mEditor.apply();
        printCitySettings();
    }

    /**
     * Returns the geo filter query for the saved coordinates and range
     * @return String
     */
    public String getLatLongFilter(String separatorChar) {
        // Uses the coordinates whatever the selection type; example: lat 51.5, lon 5.1, range 25
        // and "?" give "?filter.geo_lat=51.5&filter.geo_lon=5.1&filter.geo_dist=25".
        LocationPointModel model = getLatLon();
        return separatorChar + "filter.geo_lat=" + model.lat + "&filter.geo_lon=" + model.lon +
        "&filter.geo_dist=" + getRange();
    }

    public String getLocationFilter() {
        // "&" suits appending to a URL that already has query parameters.
        return getLocationFilter("&");
    }

    public String getLocationFilter(String separatorChar) {
        String selectionType = getLocationSelectionType();
        String filter = "";

        // A selection type outside the four known values yields an empty string, which adds no
        // filter.
        if (SELECTION_TYPE_FROM_MAP.equals(selectionType)
                || SELECTION_TYPE_AUTOMATIC.equals(selectionType)) {
            // getLatLon is called twice here, parsing the stored JSON each time.
            filter = separatorChar + "filter.geo_lat=" + getLatLon().lat + "&filter.geo_lon=" + getLatLon().lon +
                    "&filter.geo_dist=" + getRange();
        } else if (SELECTION_TYPE_DEFAULT.equals(selectionType) || SELECTION_TYPE_FROM_LIST.equals(selectionType)) {
            // Example: slug "city-a" and range 25 with "&" give
            // "&filter.cities=city-a&filter.geo_dist=25".
            filter = separatorChar + "filter.cities=" + getSlug() +
                    "&filter.geo_dist=" + getRange();
        }
        return filter;
    }

    public void printCitySettings() {
            Log.d("printCitySettings", "select type " + getLocationSelectionType()
        + " / cityName " + getCityName() + " / slug " + getSlug() + " / lat "
        + getLatLon().lat + " / lon " + getLatLon().lon + " / range " + getRange());
    }

}
