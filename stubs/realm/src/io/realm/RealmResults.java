// Stand-in for io.realm (in memory): the Realm Android library needs native code and a bytecode transformer that the JVM here lacks.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/** The objects a query found, in its order; read-only like Realm's results. */
public class RealmResults<E> extends AbstractList<E> {
    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
