// Stand-in for io.realm (in memory): the Realm Android library needs native code and a bytecode transformer that the JVM here lacks.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
