package nl.brabetor.app.service;

/**
 * Result of a request, always delivered on the main thread. Exactly one method is called per
 * request: onSuccess with the parsed body, onFailure for a transport error (code 0) or an HTTP
 * error status, or onInvalidResponse for a successful reply without a body.
 */
public interface BaseCallback<T> {

    void onSuccess(T result, int statusCode);

    void onFailure(Object result, String message, int statusCode);

    default void onInvalidResponse() {
    }
}
