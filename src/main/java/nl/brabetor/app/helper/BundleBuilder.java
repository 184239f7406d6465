/*
 * Builds an Android Bundle by chaining string puts; get returns the same Bundle that every with
 * call filled.
 */
package nl.brabetor.app.helper;

import android.os.Bundle;

public class BundleBuilder {
    private final Bundle bundle = new Bundle();

    public static BundleBuilder create() {
        return new BundleBuilder();
    }

    public BundleBuilder with(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public Bundle get() {
        return bundle;
    }
}
