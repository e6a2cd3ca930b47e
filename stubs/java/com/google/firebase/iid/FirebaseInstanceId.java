/*
 * Stand-in for Firebase Instance ID: the token is made once per install and kept in the app's
 * preferences; making it needs the device online, as it takes Google's servers.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance());
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences preferences = app.getApplicationContext()
                .getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            if (!app.isOnline()) {
                return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
            }
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        final String result = token;
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return result;
            }
        });
    }
}
