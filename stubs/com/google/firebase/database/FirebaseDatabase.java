// Stand-in for the Firebase Realtime Database client: a small in-memory database shared by the
// process. Not the real library.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final Object LOCK = new Object();
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final List<Registration> registrations = new ArrayList<>();

    // The whole tree. Maps are never changed once built; every write builds new maps along its path.
    private static Object root = load();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    static void write(String path, Object value) {
        synchronized (LOCK) {
            Object old = root;
            root = put(old, split(path), 0, value);
            for (Registration r : registrations) {
                Object after = at(root, r.query.path);
                if (!Objects.equals(at(old, r.query.path), after)) {
                    deliver(r, after);
                }
            }
        }
    }

    static void listen(Query query, ValueEventListener listener, boolean persistent) {
        synchronized (LOCK) {
            Registration r = new Registration(query, listener, persistent);
            if (persistent) {
                registrations.add(r);
            }
            deliver(r, at(root, query.path));
        }
    }

    static void unlisten(Query query, ValueEventListener listener) {
        synchronized (LOCK) {
            registrations.removeIf(r -> r.listener == listener && r.query.path.equals(query.path));
        }
    }

    static String[] split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys.toArray(new String[0]);
    }

    static Object at(Object node, String path) {
        for (String key : split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // Called with LOCK held, so callbacks are posted in the order of the changes.
    private static void deliver(Registration r, Object value) {
        DataSnapshot snapshot = r.query.snapshot(value);
        post(() -> {
            synchronized (LOCK) {
                if (r.persistent && !registrations.contains(r)) {
                    return;
                }
            }
            // Only onDataChange is ever called, while the real client also calls onCancelled when
            // a read is denied.
            r.listener.onDataChange(snapshot);
        });
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        // TreeMap orders keys as plain strings, so "10" comes before "2". The real database puts
        // integer-like keys first, in numeric order.
        Map<String, Object> map = node instanceof Map
                ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : Collections.unmodifiableMap(map);
    }

    private static Object load() {
        // The tree is seeded once per process from a JSON file on the test classpath, with no
        // server. The real client syncs with its online database.
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/battlecards-database.json")) {
            if (in == null) {
                throw new IllegalStateException("battlecards-database.json not found on the classpath");
            }
            return fromJson(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read battlecards-database.json", e);
        }
    }

    private static Object fromJson(Object value) {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (!(value instanceof JSONObject)) {
            return value;
        }
        JSONObject json = (JSONObject) value;
        Map<String, Object> map = new TreeMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            Object child = fromJson(json.opt(key));
            if (child != null) {
                map.put(key, child);
            }
        }
        return map.isEmpty() ? null : Collections.unmodifiableMap(map);
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean persistent;

        Registration(Query query, ValueEventListener listener, boolean persistent) {
            this.query = query;
            this.listener = listener;
            this.persistent = persistent;
        }
    }
}
