// Stand-in for Firebase Realtime Database (not served here): one in-memory tree per process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Data lives only in this process's memory, so nothing is synced between devices or kept across
 * restarts, and onCancelled is never called.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, List.of()).child(path);
    }

    synchronized void write(List<String> path, Object value) {
        Object copy = copyOf(value);
        List<Object> before = new ArrayList<>();
        for (Registration r : registrations) {
            before.add(copyOf(get(r.path)));
        }
        root = put(root, path, 0, copy);
        for (int i = 0; i < registrations.size(); i++) {
            Registration r = registrations.get(i);
            Object after = copyOf(get(r.path));
            if (r.listener instanceof ValueEventListener) {
                if (!Objects.equals(before.get(i), after)) {
                    postValue(r, after);
                }
            } else {
                postChildChanges(r, before.get(i), after);
            }
        }
    }

    synchronized void addListener(List<String> path, Object listener) {
        Registration r = new Registration(path, listener);
        registrations.add(r);
        Object now = copyOf(get(path));
        if (listener instanceof ValueEventListener) {
            postValue(r, now);
        } else {
            postChildChanges(r, null, now);
        }
    }

    synchronized void removeListener(Object listener) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.listener == listener) {
                r.active = false;
                registrations.remove(r);
            }
        }
    }

    private void postValue(Registration r, Object value) {
        DataSnapshot snapshot = new DataSnapshot(value);
        post(r, () -> ((ValueEventListener) r.listener).onDataChange(snapshot));
    }

    /**
     * Children come in insertion order and onChildMoved is never called, whereas Firebase orders
     * children by key.
     */
    private void postChildChanges(Registration r, Object before, Object after) {
        ChildEventListener listener = (ChildEventListener) r.listener;
        Map<String, Object> oldChildren = childrenOf(before);
        Map<String, Object> newChildren = childrenOf(after);
        for (Map.Entry<String, Object> e : oldChildren.entrySet()) {
            if (!newChildren.containsKey(e.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(e.getValue());
                post(r, () -> listener.onChildRemoved(snapshot));
            }
        }
        String previousKey = null;
        for (Map.Entry<String, Object> e : newChildren.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(e.getValue());
            String previous = previousKey;
            if (!oldChildren.containsKey(e.getKey())) {
                post(r, () -> listener.onChildAdded(snapshot, previous));
            } else if (!Objects.equals(oldChildren.get(e.getKey()), e.getValue())) {
                post(r, () -> listener.onChildChanged(snapshot, previous));
            }
            previousKey = e.getKey();
        }
    }

    private static void post(Registration r, Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (r.active) {
                callback.run();
            }
        });
    }

    private Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map
                ? (Map<String, Object>) node : new LinkedHashMap<>();
        String key = path.get(index);
        Object child = put(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> childrenOf(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    /** Deep copy of a value; drops null entries and empty maps, rejects unsupported types. */
    private static Object copyOf(Object value) {
        if (value == null || value instanceof String || value instanceof Number
                || value instanceof Boolean) {
            // Numbers keep the type they were written with, where Firebase reads whole numbers
            // back as Long.
            return value;
        }
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = copyOf(e.getValue());
                if (child != null) {
                    copy.put(String.valueOf(e.getKey()), child);
                }
            }
            return copy.isEmpty() ? null : copy;
        }
        // Lists and plain Java objects are rejected here, though Firebase accepts both.
        throw new IllegalArgumentException("Unsupported database value: " + value.getClass().getName()
                + " (use String, Number, Boolean or Map)");
    }

    private static final class Registration {
        final List<String> path;
        final Object listener;
        volatile boolean active = true;

        Registration(List<String> path, Object listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
