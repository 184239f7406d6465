// Stand-in for io.realm (in memory): the Realm Android library needs native code and a bytecode transformer that the JVM here lacks.
package io.realm;

/** An attribute of a field added by a migration. */
public enum FieldAttribute {
    PRIMARY_KEY
}
