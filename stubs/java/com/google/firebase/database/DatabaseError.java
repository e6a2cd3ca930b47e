/*
 * Stand-in for a Firebase Realtime Database error. The in-memory database has no access rules,
 * so it never cancels a listener with one.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public RuntimeException toException() {
        return new RuntimeException(message);
    }
}
