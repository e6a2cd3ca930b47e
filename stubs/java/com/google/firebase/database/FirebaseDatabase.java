/*
 * Stand-in for the Firebase Realtime Database, a server that can't be had here: a small working
 * replacement that keeps one JSON-like tree in memory for the app's process (nested maps from key
 * to value) and tells value listeners of every change at, above or below their node.
 */
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final FirebaseApp app;
    final Map<String, Object> root = new LinkedHashMap<>();
    /** Each listener with the path it listens at. */
    final Map<ValueEventListener, String> listeners = new LinkedHashMap<>();

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
