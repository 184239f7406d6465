package nl.brabetor.app.interfaces;

/**
 * Receives one result, which may be null when there is none.
 */
public interface ResultListener<T> {
    void onResult(T value);
}
