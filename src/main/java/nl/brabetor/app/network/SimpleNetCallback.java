package nl.brabetor.app.network;

import nl.brabetor.app.service.BaseCallback;

/**
 * A BaseCallback for callers that only need the result: failures are ignored unless overridden.
 */
public abstract class SimpleNetCallback<T> implements BaseCallback<T> {

    @Override
    public abstract void onSuccess(T result, int statusCode);

    @Override
    public void onFailure(Object result, String message, int statusCode) {
    }
}
