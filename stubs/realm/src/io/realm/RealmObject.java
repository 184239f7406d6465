// Stand-in for io.realm (in memory): the Realm Android library needs native code and a bytecode transformer that the JVM here lacks.
package io.realm;

/**
 * Base class of the stored model classes. An object is managed once a Realm holds it (returned by
 * copyToRealm, findFirst, findAll...); its stored fields are read by reflection for queries and sorting.
 * Static and transient fields are not stored.
 */
public abstract class RealmObject {
    /** The Realm data that hold this object, or null while it is unmanaged. */
    transient Realm.Store store;

    /** Removes this managed object; only inside a write transaction. */
    public void deleteFromRealm() {
        if (store == null) throw new IllegalStateException("This object is not managed by a Realm");
        if (!store.writeLock.isHeldByCurrentThread()) throw new IllegalStateException(Realm.OUTSIDE_TRANSACTION);
        store.remove(this);
    }
}
