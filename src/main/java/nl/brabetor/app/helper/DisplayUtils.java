/*
 * Converts the screen's size in pixels into density-independent pixels by dividing by the display
 * density.
 */
package nl.brabetor.app.helper;

import android.util.DisplayMetrics;

import nl.brabetor.app.application.App;

public class DisplayUtils {

    public static int getWidthInDp() {
        DisplayMetrics metrics = App.context().getResources().getDisplayMetrics();
        // The cast truncates, so 1080 px at density 2.625 gives 411 dp.
        return (int) (metrics.widthPixels / metrics.density);
    }

    public static int getHeightInDp() {
        DisplayMetrics metrics = App.context().getResources().getDisplayMetrics();
        return (int) (metrics.heightPixels / metrics.density);
    }
}
