/*
 * Static wrappers around the app's single SharedPreferences file. Typed getters return a fixed or
 * caller-supplied default when a key is unset, and setters commit with apply(). The named
 * accessors near the end pin fixed keys: a prompt flag, the seen-flyer id string, and three
 * timestamps that are always stamped with the current wall-clock time.
 */
package nl.brabetor.app.helper;

import android.content.Context;
import android.content.SharedPreferences;

import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.Tag;

/**
 * Every app preference lives in one file. The Context-taking and the context-free variants read and
 * write that same file, so a value written through one is read back through the other.
 */
public class SharedPreferencesHelper {
    /**
     * Renaming this points every call at a new, empty file, so all stored values would read as
     * unset.
     */
    private static final String PREFS_NAME = "brabetor_preferences";
    /**
     * Renaming any of these keys loses its stored value, which then reads as the default.
     */
    private static final String ASK_NOTIFICATION_PERMISSION = "ask_notification_permission";
    private static final String DATE_NEXT_FLYERS_SEEN = "date_next_flyers_seen";
    private static final String FAVORITE_STORE_FLYER_END_DATE = "favorite_store_flyer_end_date";
    private static final String TOPIC_LIKE_TOOLTIP_DATE = "topic_like_tooltip_date";

    /**
     * Going through the application context means an Activity, Service or Application argument all
     * open the same file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return prefs(App.context());
    }

    /** 0 when unset. */
    public static long getLong(Context context, String key) {
        // A key stored with another type makes SharedPreferences throw ClassCastException instead
        // of returning 0.
        return prefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        // apply() updates the in-memory map at once, so an immediate get sees the value, while the
        // disk write happens later and reports no failure.
        prefs(context).edit().putLong(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** Never null: "" when unset. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putString(String key, String value) {
        putString(App.context(), key, value);
    }

    /**
     * Unlike getString, this returns the caller's def when unset, so a null def can yield null.
     */
    public static String getLatLong(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putLatLong(Context context, String key, String json) {
        putString(context, key, json);
    }

    public static void removeData(Context context, String key) {
        // Afterwards every getter returns its default for this key.
        prefs(context).edit().remove(key).apply();
    }

    /** True until disableNotificationPermissionPrompt has been called once. */
    public static boolean shouldAskNotificationPermissionPrompt() {
        return getBoolean(ASK_NOTIFICATION_PERMISSION, true);
    }

    public static void disableNotificationPermissionPrompt() {
        putBoolean(ASK_NOTIFICATION_PERMISSION, false);
    }

    /** Epoch ms of the last reset of the next-flyer seen list; 0 (long past) when unset. */
    public static long getDateNextFlyersSeen() {
        return getLong(App.context(), DATE_NEXT_FLYERS_SEEN);
    }

    /** Stores now under the key getDateNextFlyersSeen reads. */
    public static void setDateNextFlyersSeen() {
        // Wall-clock time, so comparisons against it move if the device clock is changed.
        putLong(App.context(), DATE_NEXT_FLYERS_SEEN, System.currentTimeMillis());
    }

    /** The seen flyer ids as "5, 12, ", "" when unset. */
    public static String getNextFlyerIdsSeen() {
        return getString(App.context(), Tag.NEXT_FLYER_IDS_SEEN);
    }

    public static void setNextFlyerIdsSeen(String ids) {
        // Written through the context-free putString but read by getNextFlyerIdsSeen through the
        // Context variant; both reach the same file.
        putString(Tag.NEXT_FLYER_IDS_SEEN, ids);
    }

    public static long getFavoriteStoreFlyerEndDate() {
        return getLong(App.context(), FAVORITE_STORE_FLYER_END_DATE);
    }

    public static void setFavoriteStoreFlyerEndDate() {
        // Stores the moment of the call, not a date supplied by the caller.
        putLong(App.context(), FAVORITE_STORE_FLYER_END_DATE, System.currentTimeMillis());
    }

    public static long getTopicLikeToolTipDate() {
        return getLong(App.context(), TOPIC_LIKE_TOOLTIP_DATE);
    }

    public static void setTopicLikeToolTipDate() {
        putLong(App.context(), TOPIC_LIKE_TOOLTIP_DATE, System.currentTimeMillis());
    }
}
