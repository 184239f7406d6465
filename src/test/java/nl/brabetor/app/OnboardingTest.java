/*
 * Walks the onboarding path from LaunchActivity through the location chooser dialog and the
 * favourite-stores step to the welcome screen and MainActivity. chooser launches the app and waits
 * for the dialog, then next steps through each following activity in order. After each choice the
 * test checks the stored SettingsLocation, shared preferences, stored favourite ids and the api
 * request log. Device location is set through Robolectric's LocationManager and permission
 * shadows.
 */
package nl.brabetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Set;

import nl.brabetor.app.activity.LaunchActivity;
import nl.brabetor.app.activity.MainActivity;
import nl.brabetor.app.activity.OnBoardingActivityDialog;
import nl.brabetor.app.activity.OnBoardingStoresActivity;
import nl.brabetor.app.activity.WelcomeActivity;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.Tag;
import nl.brabetor.app.dataModel.LocationPointModel;
import nl.brabetor.app.helper.SharedPreferencesHelper;
import nl.brabetor.app.settings.SettingsLocation;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The onboarding location step and favourite-stores step, against the stand-in. */
public class OnboardingTest extends AppTest {

    private static SettingsLocation place() {
        // The app's location settings, read again after each step so assertions see what was
        // stored.
        return SettingsLocation.getInstance(App.context());
    }

    /** Launches the app to the onboarding location chooser; answers the onboarding activity. */
    private static OnBoardingActivityDialog chooser() {
        // ACTION_MAIN starts a fresh launch, and the onboarding dialog activity must be the next
        // one started.
        Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        OnBoardingActivityDialog onboarding = next(OnBoardingActivityDialog.class);
        // The dialog counts as ready only once its auto-detect option exists.
        waitFor("location chooser", () -> dialog() != null && dialog().findViewById(R.id.loc_auto) != null);
        return onboarding;
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing dialog counts, so a dismissed one reads as null.
        return d != null && d.isShowing() ? d : null;
    }

    private static void tapRow(RecyclerView list, int row) {
        // Rows appear once the adapter binds; waiting for more than row children makes
        // getChildAt(row) valid.
        waitFor("row " + row, () -> list.getChildCount() > row);
        list.getChildAt(row).performClick();
    }

    @Test
    public void manualCityAndTwoStoresReachMainActivity() {
        // Requests made before this test are counted so that only later ones are checked at the
        // end.
        int before = api.requests().size();
        chooser();
        dialog().findViewById(R.id.loc_manual).performClick();
        Dialog manual = dialog();
        RecyclerView cities = manual.findViewById(R.id.locations_list);
        // Four popular cities show before any search; the text joh narrows them to one match.
        waitFor("popular cities", () -> cities.getAdapter().getItemCount() == 4);
        ((EditText) manual.findViewById(R.id.loc_search)).setText("joh");
        waitFor("search hits", () -> cities.getAdapter().getItemCount() == 1);
        tapRow(cities, 0);
        assertEquals("Johannesburg", place().getCityName());
        assertEquals(SettingsLocation.SELECTION_TYPE_FROM_LIST, place().getLocationSelectionType());
        // The city slug and a distance of 25 form the filter; latitude is compared within 1e-6.
        assertEquals("&filter.cities=johannesburg&filter.geo_dist=25", place().getLocationFilter());
        assertEquals(-26.2041, place().getLatLon().lat, 1e-6);

        // The stores near Johannesburg: FreshMart (1) and TechHub (4).
        OnBoardingStoresActivity step = next(OnBoardingStoresActivity.class);
        RecyclerView stores = step.findViewById(R.id.rv);
        waitFor("stores near the city", () -> stores.getAdapter().getItemCount() == 2);
        // Rows 0 and 1 select both stores; confirming stores today's date as REGISTER_POP_UP_TIME.
        tapRow(stores, 0);
        tapRow(stores, 1);
        step.findViewById(R.id.okButton).performClick();
        assertEquals(LocalDate.now().toString(), SharedPreferencesHelper.getString(App.context(), Tag.REGISTER_POP_UP_TIME));

        // Welcome comes before MainActivity, and next consumes them in that order.
        next(WelcomeActivity.class);
        next(MainActivity.class);
        // The chosen stores are kept as ids 1 and 4, and each is followed on the server by a POST
        // with an empty body.
        assertEquals(Set.of(1, 4), RealmRuntime.getFavoriteStoreIds());
        List<String> sent = api.requests().subList(before, api.requests().size());
        assertTrue(sent.toString(), sent.contains("POST user/favorites/stores/1 {}") && sent.contains("POST user/favorites/stores/4 {}"));
    }

    /** Continue follows the selection; skip goes on to MainActivity storing nothing. */
    @Test
    public void continueNeedsASelectionAndSkipStoresNothing() {
        chooser();
        // Cancelling the chooser skips the location and goes straight to the stores step.
        dialog().findViewById(R.id.action_cancel).performClick();
        OnBoardingStoresActivity step = next(OnBoardingStoresActivity.class);
        RecyclerView stores = step.findViewById(R.id.rv);
        assertFalse(step.findViewById(R.id.okButton).isEnabled());
        tapRow(stores, 0);
        assertTrue(step.findViewById(R.id.okButton).isEnabled());
        // A second tap on the same row deselects it and disables continue again.
        tapRow(stores, 0);
        assertFalse(step.findViewById(R.id.okButton).isEnabled());

        step.findViewById(R.id.tab_skip).performClick();
        next(MainActivity.class);
        // Skipping leaves an empty pop-up date, no favourites and the default location type.
        assertEquals("", SharedPreferencesHelper.getString(App.context(), Tag.REGISTER_POP_UP_TIME));
        assertTrue(RealmRuntime.getFavoriteStoreIds().isEmpty());
        assertEquals(SettingsLocation.SELECTION_TYPE_DEFAULT, place().getLocationSelectionType());
    }

    /** Auto-detect with a device location: that point decides the stores offered. */
    @Test
    public void autoDetectStoresTheDevicesPlace() {
        // The permission and a last known GPS fix are set before launch, so auto-detect reads this
        // point.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-26.2);
        here.setLongitude(28.05);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        chooser();
        dialog().findViewById(R.id.loc_auto).performClick();
        OnBoardingStoresActivity step = next(OnBoardingStoresActivity.class);
        assertEquals(SettingsLocation.SELECTION_TYPE_AUTOMATIC, place().getLocationSelectionType());
        // The point's coordinates go into the filter as given, -26.2 and 28.05, with a distance of
        // 25.
        assertEquals("&filter.geo_lat=-26.2&filter.geo_lon=28.05&filter.geo_dist=25", place().getLocationFilter());
        RecyclerView stores = step.findViewById(R.id.rv);
        waitFor("stores near the point", () -> stores.getAdapter().getItemCount() == 2);
    }

    /**
     * Without a device location: a refused permission keeps the chooser open; with permission but location off,
     * the location settings open and, coming back with none, the default place is stored, not the place read
     * when the step started.
     */
    @Test
    public void autoDetectWithoutALocation() {
        // A list choice is stored first, so the test can show that the default replaces it.
        place().saveLocationSettings(SettingsLocation.SELECTION_TYPE_FROM_LIST, "Durban", "durban",
                new LocationPointModel(-29.8587, 31.0218), null, "KwaZulu-Natal");
        OnBoardingActivityDialog onboarding = chooser();
        ShadowActivity shadow = shadowOf(onboarding);
        dialog().findViewById(R.id.loc_auto).performClick();
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        // Both requested permissions come back denied.
        onboarding.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        run(100);
        // After the permission screen is read off the queue nothing else may be started, and the
        // chooser must stay open.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the system's permission screen
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertTrue(dialog() != null && !onboarding.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) onboarding.getSystemService(Context.LOCATION_SERVICE);
        // With permission granted but location off, auto-detect opens the location source
        // settings.
        shadowOf(locations).setLocationEnabled(false);
        dialog().findViewById(R.id.loc_auto).performClick();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Coming back cancelled with location still off stores the default place and moves on to
        // the stores step.
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);

        next(OnBoardingStoresActivity.class);
        assertEquals(SettingsLocation.SELECTION_TYPE_DEFAULT, place().getLocationSelectionType());
        assertEquals("Cape Town", place().getCityName());
        assertEquals("&filter.cities=cape-town&filter.geo_dist=25", place().getLocationFilter());
    }
}
