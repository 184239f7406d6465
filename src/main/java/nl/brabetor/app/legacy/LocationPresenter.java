package nl.brabetor.app.legacy;

import android.content.Context;

import nl.brabetor.app.application.App;
import nl.brabetor.app.dataModel.ModelLocationSettings;
import nl.brabetor.app.settings.SettingsLocation;

/**
 * Reads and stores the user's place through SettingsLocation. Stores are synchronous in memory,
 * so the next screen already sees the new place.
 */
public class LocationPresenter {
    private final SettingsLocation settingsLocation;

    public LocationPresenter(Context context) {
        settingsLocation = SettingsLocation.getInstance(context);
    }

    /**
     * A snapshot of the stored place, with the app's defaults for what was never stored.
     */
    public ModelLocationSettings getLocationSettings() {
        ModelLocationSettings settings = new ModelLocationSettings();
        settings.cityName = settingsLocation.getCityName();
        settings.slug = settingsLocation.getSlug();
        settings.selectType = settingsLocation.getLocationSelectionType();
        settings.province = settingsLocation.getProvince();
        settings.latLon = settingsLocation.getLatLon();
        settings.range = settingsLocation.getRange();
        return settings;
    }

    /**
     * Makes settings the user's place. Null fields keep the stored values.
     */
    public static void setupLocationData(ModelLocationSettings settings) {
        SettingsLocation.getInstance(App.context()).saveLocationSettings(settings);
    }

    /**
     * Stores the place chosen during onboarding, the user's first place.
     */
    public void setupLocationDataForFirstLaunched(ModelLocationSettings settings) {
        settingsLocation.saveLocationSettings(settings);
    }
}
