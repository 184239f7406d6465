// Stand-in for io.realm (in memory): the Realm Android library needs native code and a bytecode transformer that the JVM here lacks.
package io.realm;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The fields of one model class in a RealmSchema: name, type and attributes. */
public class RealmObjectSchema {
    private final Map<String, Field> fields = new LinkedHashMap<>();

    RealmObjectSchema() {
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (fields.containsKey(fieldName)) throw new IllegalArgumentException("Field already exists: " + fieldName);
        fields.put(fieldName, new Field(fieldType, Arrays.asList(attributes)));
        return this;
    }

    private record Field(Class<?> type, List<FieldAttribute> attributes) {
    }
}
