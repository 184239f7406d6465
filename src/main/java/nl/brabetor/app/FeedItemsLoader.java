package nl.brabetor.app;

import nl.brabetor.app.network.SimpleNetCallback;

/**
 * Runs one request and hands its answer to the onSuccess consumer; a failure hands nothing.
 * load(key, loader) gives the loader the callback to answer to and the offset of the page to
 * load, 0; key only names the request (e.g. "related"). The answer arrives after onSuccess is set,
 * since requests answer on a later main-thread turn.
 */
public class FeedItemsLoader<T> {

    public interface Loader<T> {
        void load(SimpleNetCallback<T> callback, int offset);
    }

    public interface Consumer<T> {
        void accept(T data);
    }

    private Consumer<T> consumer;

    public FeedItemsLoader<T> load(String key, Loader<T> loader) {
        loader.load(new SimpleNetCallback<T>() {
            @Override
            public void onSuccess(T data, int code) {
                if (consumer != null)
                    consumer.accept(data);
            }
        }, 0);
        return this;
    }

    public FeedItemsLoader<T> onSuccess(Consumer<T> consumer) {
        this.consumer = consumer;
        return this;
    }
}
