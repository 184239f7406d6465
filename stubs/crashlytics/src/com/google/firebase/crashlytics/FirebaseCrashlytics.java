// Stand-in for Firebase Crashlytics: the served SDK only starts inside a configured Firebase project, so reports are logged locally.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Firebase Crashlytics stand-in. Only what the app calls: the collection switch and non-fatal reports,
 * which go to the device log (tag "Crashlytics") instead of a Firebase project.
 */
public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private volatile boolean collectionEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Records a non-fatal exception; nothing is kept while collection is off. */
    public void recordException(Throwable throwable) {
        if (collectionEnabled) Log.w(TAG, "Non-fatal exception", throwable);
    }
}
