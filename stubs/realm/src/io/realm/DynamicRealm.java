// Stand-in for io.realm (in memory): the Realm Android library needs native code and a bytecode transformer that the JVM here lacks.
package io.realm;

/**
 * The untyped view of a Realm handed to a RealmMigration. The in-memory stand-in starts every Realm empty at
 * the configured schema version, so no stored data ever need migrating and no migration is ever run.
 */
public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    private DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
