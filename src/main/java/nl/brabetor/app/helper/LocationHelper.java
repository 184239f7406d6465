/*
 * Every path ends in deliver, which calls the listener once per finished attempt.
 * requestAutoLocation and the two forwarded result methods all lead into readLocation.
 * readLocation either delivers a cached fix, starts one update guarded by a timeout posted on a
 * main-thread handler, opens the settings, or gives up. The update listener and the timeout each
 * cancel the other before delivering, so a pending update ends in exactly one result. The listener
 * field is read only at delivery, so setting it any time before that is enough.
 */
package nl.brabetor.app.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.List;

import nl.brabetor.app.dataModel.LocationPointModel;
import nl.brabetor.app.dataModel.ModelLocationSettings;
import nl.brabetor.app.interfaces.ResultListener;
import nl.brabetor.app.network.manager.Api;
import nl.brabetor.app.settings.SettingsLocation;

/**
 * Detects the device's place through android.location for "auto-detect". requestAutoLocation asks
 * the location permission if needed, opens the location settings when no provider is on, then
 * takes the newest last-known location or waits for one fix (at most LOCATION_TIMEOUT ms). The
 * result listener gets SELECTION_TYPE_AUTOMATIC settings at that point, named after its city when
 * the Geocoder can name it, or null when permission, provider or fix is missing.
 * The host forwards every permission and activity result; only this class's codes are used.
 */
public class LocationHelper {
    /**
     * Codes owned by this helper; the forwarded result methods ignore every other code.
     */
    private static final int PERMISSION_REQUEST_CODE = 3001;
    private static final int SETTINGS_REQUEST_CODE = 3002;
    /**
     * Wait of 15000 ms (15 seconds) for a single fix before null is delivered.
     */
    private static final long LOCATION_TIMEOUT = 15000;

    private final Activity activity;
    private final LocationManager locationManager;
    /**
     * Runs the timeout; the single update is also delivered on the main looper, so both callbacks
     * run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ResultListener<ModelLocationSettings> resultListener;

    private final LocationListener updateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Cancels the pending timeout so that null cannot follow this fix.
            handler.removeCallbacks(timeout);
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Held as one instance so that removeCallbacks finds the very Runnable that postDelayed
     * queued.
     */
    private final Runnable timeout = this::onTimeout;

    public LocationHelper(Activity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * @param listener gets the detected settings, or null; null clears it.
     */
    public void setResultListener(ResultListener<ModelLocationSettings> listener) {
        resultListener = listener;
    }

    /**
     * Either a fine or a coarse grant is enough; the location is read with whichever was given.
     */
    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The app properties' default city, as a default selection.
     */
    public static ModelLocationSettings getDefaultLocation() {
        ModelLocationSettings settings = new ModelLocationSettings();
        // Every field comes from Api.appProps; province is not set here.
        settings.cityName = Api.appProps.getCity();
        settings.slug = Api.appProps.getSlug();
        settings.selectType = SettingsLocation.SELECTION_TYPE_DEFAULT;
        settings.latLon = new LocationPointModel(Api.appProps.getDefaultLatitude(), Api.appProps.getDefaultLongitude());
        return settings;
    }

    public void requestAutoLocation() {
        if (hasLocationPermission(activity)) {
            readLocation(true);
        } else {
            // The answer returns through onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The actual grant state is checked instead of grantResults, so a coarse-only grant
            // still counts.
            if (hasLocationPermission(activity)) {
                readLocation(true);
            } else {
                deliver(null);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings screen gives no result code; the providers are simply checked again.
        if (requestCode == SETTINGS_REQUEST_CODE) {
            // false here, so a user who comes back with the providers still off gets null instead
            // of the settings screen again.
            readLocation(false);
        }
    }

    /**
     * @param mayOpenSettings whether to send the user to the location settings when no provider is on
     */
    @SuppressLint("MissingPermission")
    private void readLocation(boolean mayOpenSettings) {
        Location newest = null;
        // Keeps the newest last-known fix over all enabled providers; for example, a network fix
        // at time 1000 and a GPS fix at time 2000 gives the GPS one.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }

        // A cached fix is delivered at once, whatever its age, without waiting for a new one.
        if (newest != null) {
            deliver(newest);
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // The network provider is preferred when both are on.
            String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            locationManager.requestSingleUpdate(provider, updateListener, Looper.getMainLooper());
            // Whichever comes first, the fix or this timeout, ends the request.
            handler.postDelayed(timeout, LOCATION_TIMEOUT);
        } else if (mayOpenSettings) {
            // With no provider on, the settings screen opens, and onActivityResult then reads
            // again with mayOpenSettings false.
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), SETTINGS_REQUEST_CODE);
        } else {
            deliver(null);
        }
    }

    private void onTimeout() {
        // Stops the pending update so that a late fix cannot deliver a second result.
        locationManager.removeUpdates(updateListener);
        deliver(null);
    }

    private void deliver(Location location) {
        ModelLocationSettings settings = null;
        if (location != null) {
            settings = new ModelLocationSettings();
            settings.selectType = SettingsLocation.SELECTION_TYPE_AUTOMATIC;
            settings.latLon = new LocationPointModel(location.getLatitude(), location.getLongitude());
            // The Geocoder lookup runs synchronously on the calling thread before the listener
            // hears anything.
            Address address = findAddress(location);
            // Without an address, the settings carry coordinates only; cityName and province stay
            // unset.
            if (address != null) {
                settings.cityName = address.getLocality();
                settings.province = address.getAdminArea();
            }
        }
        // With no listener set, the result is dropped.
        if (resultListener != null) {
            resultListener.onResult(settings);
        }
    }

    private Address findAddress(Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            // Asks for a single match and uses the first one.
            List<Address> addresses = new Geocoder(activity).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException e) {
            return null;
        }
    }
}
