package nl.brabetor.app.interfaces;

/**
 * Told about a click on one item of an adapter.
 */
public interface AdapterItemClickListener<T> {
    void onItemClick(T item);
}
