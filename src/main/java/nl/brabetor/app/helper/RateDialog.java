package nl.brabetor.app.helper;

import android.content.Context;

/**
 * Start-up hook of the rate-the-app prompt: it counts the app's launches, which the prompt waits
 * for. The prompt itself is not part of this code.
 */
public class RateDialog {
    private static final String LAUNCH_COUNT = "rate_launch_count";

    /**
     * @param config the prompt's settings; null keeps the defaults.
     */
    public static void onCreate(Context context, Object config) {
        SharedPreferencesHelper.putInt(LAUNCH_COUNT, SharedPreferencesHelper.getInt(LAUNCH_COUNT, 0) + 1);
    }
}
