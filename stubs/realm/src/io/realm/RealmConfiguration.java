// Stand-in for io.realm (in memory): the Realm Android library needs native code and a bytecode transformer that the JVM here lacks.
package io.realm;

/**
 * Names a Realm: its data are kept per name. An in-memory Realm always starts empty at the current schema
 * version, so the version and the migration given to the builder are never needed.
 */
public class RealmConfiguration {
    final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration("default.realm");
        }
    }
}
