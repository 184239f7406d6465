// Stand-in for io.realm (in memory): the Realm Android library needs native code and a bytecode transformer that the JVM here lacks.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;

/**
 * An open Realm: a handle on the data kept in memory for one configuration name, shared by every instance and
 * thread for the life of the process. Writes happen inside a write transaction, which one thread at a time
 * holds (others wait, as with Realm); cancelTransaction puts back the objects the transaction added or removed.
 */
public class Realm {
    static final String OUTSIDE_TRANSACTION = "Changing Realm data can only be done from inside a transaction";
    private static final Map<String, Store> STORES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final Store store;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    /** Sets up the default configuration ("default.realm"). */
    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) throw new IllegalStateException("Call Realm.init(Context) first");
        return new Realm(STORES.computeIfAbsent(defaultConfiguration.name, name -> new Store()));
    }

    public void beginTransaction() {
        store.writeLock.lock();
        store.snapshot = store.copyTables();
    }

    public void commitTransaction() {
        checkInTransaction();
        store.snapshot = null;
        store.writeLock.unlock();
    }

    public void cancelTransaction() {
        checkInTransaction();
        store.restore(store.snapshot);
        store.snapshot = null;
        store.writeLock.unlock();
    }

    private boolean isInTransaction() {
        return store.writeLock.isHeldByCurrentThread();
    }

    /** Runs the transaction and commits it; an exception cancels it and is rethrown. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store.all(clazz));
    }

    /** Stores a copy of the object; a primary key that is already stored is refused. */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        if (store.findByPrimaryKey(object) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue(object));
        }
        return store.add(copyOf(object));
    }

    /** Stores a copy of the object, or updates the stored object with the same primary key in place. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        E existing = store.findByPrimaryKey(object);
        if (existing == null) return store.add(copyOf(object));
        copyFields(object, existing);
        return existing;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        store.clear(clazz);
    }

    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed");
    }

    private void checkInTransaction() {
        checkOpen();
        if (!isInTransaction()) throw new IllegalStateException(OUTSIDE_TRANSACTION);
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copyOf(E object) {
        try {
            java.lang.reflect.Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            copyFields(object, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(object.getClass() + " needs a no-argument constructor", e);
        }
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Field field : storedFields(from.getClass())) field.set(to, field.get(from));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored fields of a model class: its own and its superclasses' below RealmObject. */
    static List<Field> storedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** The value of a stored field by name, for queries and sorting. */
    static Object fieldValue(Object object, String fieldName) {
        for (Field field : storedFields(object.getClass())) {
            if (field.getName().equals(fieldName)) {
                try {
                    return field.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + object.getClass().getSimpleName());
    }

    private static Field primaryKeyField(Class<?> clazz) {
        for (Field field : storedFields(clazz)) if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        return null;
    }

    private static Object primaryKeyValue(Object object) {
        Field key = primaryKeyField(object.getClass());
        try {
            return key == null ? null : key.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /** The objects of one configuration, per model class, in insertion order. */
    static class Store {
        final ReentrantLock writeLock = new ReentrantLock();
        private Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
        private Map<Class<?>, List<RealmObject>> snapshot;

        synchronized <E extends RealmObject> List<E> all(Class<E> clazz) {
            List<E> result = new ArrayList<>();
            for (RealmObject object : tables.getOrDefault(clazz, List.of())) result.add(clazz.cast(object));
            return result;
        }

        synchronized <E extends RealmObject> E add(E object) {
            tables.computeIfAbsent(object.getClass(), c -> new ArrayList<>()).add(object);
            object.store = this;
            return object;
        }

        synchronized void remove(RealmObject object) {
            List<RealmObject> table = tables.get(object.getClass());
            if (table != null) table.removeIf(o -> o == object);
        }

        synchronized void clear(Class<?> clazz) {
            tables.remove(clazz);
        }

        @SuppressWarnings("unchecked")
        synchronized <E extends RealmObject> E findByPrimaryKey(E object) {
            Field key = primaryKeyField(object.getClass());
            if (key == null) return null;
            Object value = primaryKeyValue(object);
            for (RealmObject stored : tables.getOrDefault(object.getClass(), List.of())) {
                if (java.util.Objects.equals(primaryKeyValue(stored), value)) return (E) stored;
            }
            return null;
        }

        synchronized Map<Class<?>, List<RealmObject>> copyTables() {
            Map<Class<?>, List<RealmObject>> copy = new LinkedHashMap<>();
            tables.forEach((clazz, table) -> copy.put(clazz, new ArrayList<>(table)));
            return copy;
        }

        synchronized void restore(Map<Class<?>, List<RealmObject>> saved) {
            tables = saved;
        }
    }
}
