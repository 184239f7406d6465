package nl.brabetor.app.helper;

import android.content.Intent;

import nl.brabetor.app.activity.MainActivity;
import nl.brabetor.app.application.App;

/**
 * Intents that open MainActivity on one screen ("deep links"), with the extras MainActivity reads:
 * "view_mode" and "f_data_id" (an id, 0 = none) or "f_data_extra" (a text such as a URL).
 */
public class ActivityModes {

    public static Intent getIntent(String viewMode, int dataId) {
        return mainIntent(viewMode).putExtra("f_data_id", dataId);
    }

    public static Intent getIntentWithStringExtra(String viewMode, String extra) {
        return mainIntent(viewMode).putExtra("f_data_extra", extra);
    }

    private static Intent mainIntent(String viewMode) {
        return new Intent(App.context(), MainActivity.class).putExtra("view_mode", viewMode);
    }
}
