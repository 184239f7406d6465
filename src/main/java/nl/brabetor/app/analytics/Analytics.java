package nl.brabetor.app.analytics;

import android.util.Log;

/**
 * Flyer analytics events. No analytics service is configured, so the events go to the app's log
 * (tag "Analytics").
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void sendFlierOpen(String flyerName, String storeName) {
        Log.i(TAG, "flier_open flyer=" + flyerName + " store=" + storeName);
    }

    /** page is 0-based; the event carries the page number the user sees (page + 1). */
    public static void sendFlierPageView(String flyerName, String storeName, int page) {
        Log.i(TAG, "flier_page_view flyer=" + flyerName + " store=" + storeName + " page=" + (page + 1));
    }
}
