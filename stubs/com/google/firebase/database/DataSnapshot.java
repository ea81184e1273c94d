// Stand-in for the Firebase Realtime Database client: a small in-memory database shared by the
// process. Not the real library.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;
    private final String orderBy;

    DataSnapshot(String key, Object value, String orderBy) {
        this.key = key;
        this.value = value;
        this.orderBy = orderBy;
    }

    public DataSnapshot child(String path) {
        String[] keys = FirebaseDatabase.split(path);
        String childKey = keys.length == 0 ? key : keys[keys.length - 1];
        return new DataSnapshot(childKey, FirebaseDatabase.at(value, path), null);
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> type) {
        if (type == Integer.class && value instanceof Number) {
            return type.cast(((Number) value).intValue());
        }
        // Only casts; Firebase maps values onto classes too.
        return type.cast(value);
    }

    public Iterable<DataSnapshot> getChildren() {
        return sortedChildren();
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public String getKey() {
        return key;
    }

    // Children in key order, or by the value of child orderBy (stable sort, so ties stay in key order).
    List<DataSnapshot> sortedChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue(), null));
            }
        }
        if (orderBy != null) {
            children.sort((a, b) -> compare(a.child(orderBy).value, b.child(orderBy).value));
        }
        return children;
    }

    // Missing values first, then numbers by numeric value, then strings, then anything else.
    private static int compare(Object a, Object b) {
        int rank = rank(a);
        if (rank != rank(b)) {
            return Integer.compare(rank, rank(b));
        }
        if (rank == 1) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (rank == 2) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object v) {
        // Booleans rank last here; Firebase orders false and true before numbers.
        return v == null ? 0 : v instanceof Number ? 1 : v instanceof String ? 2 : 3;
    }
}
