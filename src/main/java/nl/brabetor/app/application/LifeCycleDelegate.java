package nl.brabetor.app.application;

import android.app.Activity;

/**
 * Told by AppLifecycleHandler when the app's UI goes to the background, comes back, or goes away.
 */
public interface LifeCycleDelegate {
    void onBackground();

    void onForeground(Activity activity);

    void onAppKill();
}
