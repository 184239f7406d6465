package nl.brabetor.app.activity;

import android.os.Bundle;
import android.view.View;

import nl.brabetor.app.network.SimpleNetCallback;

/**
 * Shows loadingView while requests made through wrap(...) are running, and drops their results
 * once the activity is finishing or destroyed.
 */
public abstract class UIAwareActivity extends NetworkAwareActivity {
    /**
     * The loading overlay; subclasses assign it after setContentView.
     */
    protected View loadingView;
    private int runningRequests;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Requests started in onCreate may precede the assignment of loadingView.
        updateLoadingView(0);
    }

    private void updateLoadingView(int change) {
        runningRequests += change;
        if (loadingView != null) {
            loadingView.setVisibility(runningRequests > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isGone() {
        return isFinishing() || isDestroyed();
    }

    protected <T> SimpleNetCallback<T> wrap(SimpleNetCallback<T> callback) {
        updateLoadingView(1);
        return new SimpleNetCallback<T>() {
            @Override
            public void onSuccess(T data, int statusCode) {
                updateLoadingView(-1);
                if (!isGone()) {
                    callback.onSuccess(data, statusCode);
                }
            }

            @Override
            public void onFailure(Object error, String message, int httpCode) {
                updateLoadingView(-1);
                if (!isGone()) {
                    callback.onFailure(error, message, httpCode);
                }
            }

            @Override
            public void onInvalidResponse() {
                updateLoadingView(-1);
                if (!isGone()) {
                    callback.onInvalidResponse();
                }
            }
        };
    }
}
