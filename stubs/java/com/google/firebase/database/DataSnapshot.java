// Stand-in for the Firebase Realtime Database, whose client and server are not served here: only
// the members that the app calls, over a local JSON tree, the file that the system property
// firebase.database names.
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The value of a node: a JSON object, a plain value, or null where the node is absent.
 */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * The node's children, in the order of the tree.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                children.add(new DataSnapshot(((JSONObject) value).opt(keys.next())));
            }
        }
        return children;
    }

    /**
     * A new valueType with each of the node's keys set on the field of that name; null where the
     * node is not an object.
     */
    public <T> T getValue(Class<T> valueType) {
        // Unlike Firebase, which converts plain values too, this stub gives null for a plain node.
        if (!(value instanceof JSONObject)) {
            return null;
        }
        try {
            T result = valueType.getDeclaredConstructor().newInstance();
            for (Field field : valueType.getDeclaredFields()) {
                Object fieldValue = ((JSONObject) value).opt(field.getName());
                if (fieldValue != null) {
                    field.setAccessible(true);
                    field.set(result, fieldValue);
                }
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("can't map a node onto " + valueType.getName(), e);
        }
    }
}
