// Stand-in for io.realm (in memory): the Realm Android library needs native code and a bytecode transformer that the JVM here lacks.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

/** The model classes of a Realm, by class name, as a migration sees them. */
public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) throw new IllegalArgumentException("Class already exists: " + className);
        RealmObjectSchema objectSchema = new RealmObjectSchema();
        classes.put(className, objectSchema);
        return objectSchema;
    }
}
