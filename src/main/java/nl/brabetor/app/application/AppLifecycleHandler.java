package nl.brabetor.app.application;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Turns activity and memory callbacks into app-wide background / foreground / kill events.
 * The UI is in the background once its last started activity stops (not for a configuration
 * change) or the system reports the UI hidden; both only count once until an activity resumes,
 * which reports the foreground with that activity. The app is killed when its last activity is
 * destroyed while finishing.
 */
public class AppLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    private final LifeCycleDelegate delegate;
    private int startedActivities;
    private int createdActivities;
    private boolean inBackground;

    public AppLifecycleHandler(LifeCycleDelegate delegate) {
        this.delegate = delegate;
    }

    private void moveToBackground() {
        if (!inBackground) {
            inBackground = true;
            delegate.onBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdActivities++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (inBackground) {
            inBackground = false;
            delegate.onForeground(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        if (startedActivities == 0 && !activity.isChangingConfigurations()) {
            moveToBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        createdActivities--;
        if (createdActivities == 0 && activity.isFinishing()) {
            delegate.onAppKill();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            moveToBackground();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
