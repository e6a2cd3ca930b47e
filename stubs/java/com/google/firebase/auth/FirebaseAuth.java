/*
 * Stand-in for Firebase Auth, a sign-in service: anonymous sign-in gives a new user with a unique
 * uid, or fails when the device is offline. There is no current user until a sign-in succeeds.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final FirebaseApp app;
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public Task<AuthResult> signInAnonymously() {
        if (!app.isOnline()) {
            return Tasks.forException(new IOException("A network error has occurred"));
        }
        final FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
