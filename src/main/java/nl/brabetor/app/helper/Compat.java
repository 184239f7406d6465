package nl.brabetor.app.helper;

import android.view.Window;

import androidx.core.view.WindowCompat;

public class Compat {
    /**
     * With false the content is laid out behind the status and navigation bars, and the insets
     * reach the content's insets listeners instead.
     */
    public static void setDecorFitsStatusBar(Window window, boolean decorFits) {
        WindowCompat.setDecorFitsSystemWindows(window, decorFits);
    }
}
