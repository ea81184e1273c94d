// Stand-in for the Firebase Realtime Database client: a small in-memory database shared by the
// process. Not the real library.
package com.google.firebase.database;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    final String path;
    private final String orderBy;
    private final int limit;

    Query(String path, String orderBy, int limit) {
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    public Query orderByChild(String key) {
        return new Query(path, key, limit);
    }

    /**
     * limitToLast accepts any n in this stub, and snapshot keeps every child when the limit is
     * zero or less, while the real client throws IllegalArgumentException for n below one.
     */
    public Query limitToLast(int n) {
        return new Query(path, orderBy, n);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(this, listener);
    }

    DataSnapshot snapshot(Object value) {
        String[] keys = FirebaseDatabase.split(path);
        String key = keys.length == 0 ? null : keys[keys.length - 1];
        DataSnapshot all = new DataSnapshot(key, value, orderBy);
        if (limit <= 0 || !(value instanceof Map)) {
            return all;
        }
        List<DataSnapshot> children = all.sortedChildren();
        Map<String, Object> kept = new TreeMap<>();
        for (DataSnapshot child : children.subList(Math.max(0, children.size() - limit), children.size())) {
            kept.put(child.getKey(), child.getValue());
        }
        return new DataSnapshot(key, Collections.unmodifiableMap(kept), orderBy);
    }
}
