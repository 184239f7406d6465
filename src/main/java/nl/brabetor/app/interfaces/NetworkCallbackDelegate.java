package nl.brabetor.app.interfaces;

import nl.brabetor.app.service.BaseCallback;

/**
 * Passes every result on to the wrapped callback. Subclasses override a method, call super to
 * keep the delegate informed, and add their own handling.
 */
public class NetworkCallbackDelegate<T> implements BaseCallback<T> {
    private final BaseCallback<T> delegate;

    public NetworkCallbackDelegate(BaseCallback<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(T result, int statusCode) {
        delegate.onSuccess(result, statusCode);
    }

    @Override
    public void onFailure(Object result, String message, int statusCode) {
        delegate.onFailure(result, message, statusCode);
    }

    @Override
    public void onInvalidResponse() {
        delegate.onInvalidResponse();
    }
}
