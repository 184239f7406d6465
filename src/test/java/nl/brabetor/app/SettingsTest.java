/*
 * Checks the More tab's settings rows and the place screens end to end, asserting on views,
 * SettingsLocation and the requests api records. openSettings opens MainActivity, stores the
 * current request count in before, and switches to tab 4; row(), toggle() and waitForRequest() all
 * rely on that state. Several tests move before forward so that later waits only see newer
 * requests. Screens started for a result are finished inside the test, and answer hands their
 * result back to the starter, as the system would on return.
 */
package nl.brabetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.List;

import nl.brabetor.app.activity.LocationActivity;
import nl.brabetor.app.activity.LocationDistanceActivity;
import nl.brabetor.app.activity.MainActivity;
import nl.brabetor.app.activity.SearchCitiesActivity;
import nl.brabetor.app.application.App;
import nl.brabetor.app.fragment.HomeFragment;
import nl.brabetor.app.fragment.UserSettingsFragment;
import nl.brabetor.app.settings.SettingsLocation;
import nl.brabetor.app.viewpager.MainTabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

/** The More tab's settings and the place screens, against the stand-in. */
public class SettingsTest extends AppTest {
    /**
     * Adapter positions of the settings rows these tests touch.
     */
    private static final int MY_LOCATION = 0, AUTO_DETECT = 1, NOTIFICATIONS = 3, REMOVE_ACCOUNT = 5;

    private MainActivity main;
    private RecyclerView rows;
    /**
     * Request count at the start of the current check; waitForRequest only looks at requests
     * recorded after it.
     */
    private int before;

    private static SettingsLocation place() {
        return SettingsLocation.getInstance(App.context());
    }

    /** Opens the app on its More tab; the settings rows are in rows. */
    private void openSettings(int... storeRows) {
        // removeAccount passes row 0 here and then expects exactly one favourite store.
        main = openMain(storeRows);
        // before is taken ahead of the tab switch, so requests made by opening the settings count
        // as new.
        before = api.requests().size();
        tab(4);
        // The fragment and its list appear asynchronously, so rows is assigned inside the wait and
        // accepted only once it has children.
        waitFor("settings rows", () -> {
            UserSettingsFragment settings = shown(main, UserSettingsFragment.class);
            rows = settings != null ? settings.getView().findViewById(R.id.rv) : null;
            return rows != null && rows.getChildCount() > 0;
        });
    }

    private void tab(int index) {
        ((MainTabLayout) main.findViewById(R.id.tab_layout)).getTabAt(index).view.performClick();
    }

    /** The settings row at the position, scrolled into view. */
    private View row(int position) {
        // RecyclerView binds holders only for rows in view, so the list is scrolled first and the
        // holder waited for until it is laid out.
        rows.scrollToPosition(position);
        waitFor("row " + position, () -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for a request to the stand-in, sent since the test opened the app, that starts with start. */
    private void waitForRequest(String start) {
        // subList skips every request recorded before the index in before. A request matches by
        // prefix, so it may carry more text after the expected part.
        waitFor(start, () -> api.requests().subList(before, api.requests().size()).stream().anyMatch(r -> r.startsWith(start)));
    }

    /** Hands the result of a finished activity, started for a result, back to its starter. */
    private static void answer(Activity starter, Activity started) {
        assertTrue(started.isFinishing());
        // The starter's controller is read reflectively from its shadow, so the starter goes
        // through pause and resume around the result, as when returning from another screen.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(starter), "controller");
        controller.pause();
        // The started activity's own result code and result data are handed back.
        shadowOf(starter).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        controller.resume();
    }

    private CompoundButton toggle() {
        return row(NOTIFICATIONS).findViewById(R.id.switch_view);
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog that is showing counts, so a dismissed one cannot satisfy a later wait.
        return d != null && d.isShowing() ? d : null;
    }

    @Test
    public void cityChosenInSettingsReachesTheHomeFeed() {
        openSettings();
        row(MY_LOCATION).performClick();
        SearchCitiesActivity search = next(SearchCitiesActivity.class);
        RecyclerView cities = search.findViewById(R.id.locations_list);
        ((EditText) search.findViewById(R.id.loc_search)).setText("dur");
        waitFor("Durban found", () -> cities.getChildCount() == 1);
        cities.getChildAt(0).performClick();
        // Tapping the city finished the search screen; its result goes back to main.
        answer(main, search);
        waitFor("city shown", () -> "Durban".equals(((TextView) row(MY_LOCATION).findViewById(R.id.subtitle)).getText().toString()));

        tab(0);
        // The home feed query uses the chosen city's slug and the default 25 km range.
        waitForRequest("GET discover/v2?filter.cities=durban&filter.geo_dist=25");
        HomeFragment home = shown(main, HomeFragment.class);
        assertEquals("Durban", ((TextView) home.getView().findViewById(R.id.location_name)).getText().toString());
    }

    /** The home feed's place screen: the distance picked changes the range, and the feed reloads with it. */
    @Test
    public void distanceChangesTheRange() {
        main = openMain();
        before = api.requests().size();
        shown(main, HomeFragment.class).getView().findViewById(R.id.location_name).performClick();
        LocationActivity location = next(LocationActivity.class);
        assertEquals("Cape Town", ((TextView) location.findViewById(R.id.location_city)).getText().toString());
        location.findViewById(R.id.location_distance).performClick();
        LocationDistanceActivity distance = next(LocationDistanceActivity.class);
        RadioGroup ranges = distance.findViewById(R.id.distance_options);
        // The radio button ids are the distances themselves, so id 25 is the current range and id
        // 10 selects 10 km.
        assertEquals(25, ranges.getCheckedRadioButtonId());
        ranges.findViewById(10).performClick();
        answer(location, distance);
        assertEquals(10, place().getRange());
        assertEquals("Distance: 10 km", ((TextView) location.findViewById(R.id.location_distance)).getText().toString());

        // The range was already saved when the distance screen returned, so even leaving through
        // cancel, the feed reloads with geo_dist=10.
        location.findViewById(R.id.action_cancel).performClick();
        answer(main, location);
        waitForRequest("GET discover/v2?filter.cities=cape-town&filter.geo_dist=10");
    }

    @Test
    public void notificationsSwitchReachesTheStandIn() {
        openSettings();
        assertFalse(toggle().isChecked());
        toggle().performClick();
        // The switch is checked only after its request is seen, and the request body carries the
        // new state.
        waitForRequest("PUT user/notification-settings {\"enabled\":true}");
        assertTrue(toggle().isChecked());

        // before moves past the first request, so the next wait cannot be met by it.
        before = api.requests().size();
        toggle().performClick();
        waitForRequest("PUT user/notification-settings {\"enabled\":false}");
        assertFalse(toggle().isChecked());
    }

    /** With notifications blocked by the system, the switch asks through the permission dialog and sends nothing. */
    @Test
    public void blockedNotificationsGoThroughThePermissionDialog() {
        openSettings();
        NotificationManager system = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // With system notifications off, the toggle is expected to show a permission dialog
        // instead of sending a request.
        shadowOf(system).setNotificationsEnabled(false);
        toggle().performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs pending work for 300 ms, so a late request would be recorded before the checks.
        run(300);
        assertFalse(toggle().isChecked());
        // Only requests since settings opened are searched for an enabled:true body.
        assertFalse(api.requests().subList(before, api.requests().size()).toString().contains("{\"enabled\":true}"));
    }

    /** Auto-detect through MainActivity's helper: no fix gives the failure dialog and the default place, a fix its point. */
    @Test
    public void autoDetectInSettings() {
        // Fine location is granted up front, so auto-detect can look for a fix without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openSettings();
        row(AUTO_DETECT).performClick();
        // With no location available, advancing the main looper 16 seconds lets the search for a
        // fix end in the failure dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        waitFor("failure dialog", () -> dialog() != null);
        assertEquals(SettingsLocation.SELECTION_TYPE_DEFAULT, place().getLocationSelectionType());
        dialog().dismiss();

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-29.86);
        here.setLongitude(31.02);
        here.setTime(System.currentTimeMillis());
        // A recent last known GPS fix makes the second tap set the point at once, which the
        // assertions check with no wait.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        row(AUTO_DETECT).performClick();
        assertEquals(SettingsLocation.SELECTION_TYPE_AUTOMATIC, place().getLocationSelectionType());
        // The filter holds the fix's latitude and longitude and the default 25 km range.
        assertEquals("&filter.geo_lat=-29.86&filter.geo_lon=31.02&filter.geo_dist=25", place().getLocationFilter());
    }

    /** Removing the account: the user is gone from the stand-in, the app goes on as a new user with a fresh feed. */
    @Test
    public void removeAccount() {
        openSettings(0);
        // The favourite created from row 0 is in Realm before the removal.
        assertEquals(1, RealmRuntime.getFavoriteStoreIds().size());
        row(REMOVE_ACCOUNT).performClick();
        AlertDialog confirm = (AlertDialog) dialog();
        assertEquals("Remove account", ((TextView) confirm.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Confirming is expected to send DELETE user and return the app to the home tab.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRequest("DELETE user");
        waitFor("home tab", () -> ((ViewPager) main.findViewById(R.id.fragment_container)).getCurrentItem() == 0);
        List<String> sent = api.requests();
        // before is set to the position of DELETE user, so the sign-in and feed requests below
        // must come after it.
        before = sent.lastIndexOf("DELETE user");
        waitForRequest("POST auth/anonymous");
        waitForRequest("GET discover/v2");
        // The new anonymous user starts with no favourite stores.
        assertTrue(RealmRuntime.getFavoriteStoreIds().isEmpty());
    }
}
