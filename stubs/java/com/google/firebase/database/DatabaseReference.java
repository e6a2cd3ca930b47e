/*
 * Stand-in for a Firebase Realtime Database location: a path into FirebaseDatabase's tree.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class DatabaseReference {
    private final FirebaseDatabase database;
    /** Keys from the root, each followed by "/"; empty at the root. */
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** Like the real database, refuses a key holding '.', '#', '$', '[' or ']'. */
    public DatabaseReference child(String pathString) {
        if (pathString.matches(".*[.#$\\[\\]].*")) {
            throw new IllegalArgumentException("Invalid key: " + pathString);
        }
        return new DatabaseReference(database, path + pathString + "/");
    }

    /**
     * Keys are base-36 time plus eight random characters, not the 20-character push ids that
     * Firebase makes.
     */
    public DatabaseReference push() {
        return child(Long.toString(System.currentTimeMillis(), 36) + UUID.randomUUID().toString().substring(0, 8));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/', path.length() - 2) + 1, path.length() - 1);
    }

    /** Stores a string, number or boolean as it is, and an object as a map of its public fields. */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        Object data = value;
        if (value != null && !(value instanceof String || value instanceof Number || value instanceof Boolean)) {
            Map<String, Object> fields = new LinkedHashMap<>();
            for (Field field : value.getClass().getFields()) {
                try {
                    fields.put(field.getName(), field.get(value));
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            data = fields;
        }
        Map<String, Object> node = database.root;
        String[] keys = path.split("/");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(node.get(keys[i]) instanceof Map)) {
                node.put(keys[i], new LinkedHashMap<String, Object>());
            }
            node = (Map<String, Object>) node.get(keys[i]);
        }
        node.put(keys[keys.length - 1], data);
        for (Map.Entry<ValueEventListener, String> listener : new LinkedHashMap<>(database.listeners).entrySet()) {
            if (path.startsWith(listener.getValue()) || listener.getValue().startsWith(path)) {
                listener.getKey().onDataChange(snapshot(listener.getValue()));
            }
        }
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listeners.put(listener, path);
        // The current value is delivered at once, and setValue also calls listeners at once; the
        // Firebase SDK delivers these later, on the main thread.
        listener.onDataChange(snapshot(path));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.listeners.remove(listener);
    }

    private DataSnapshot snapshot(String at) {
        Object node = database.root;
        for (String key : at.split("/")) {
            node = key.isEmpty() ? node : node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(node);
    }
}
