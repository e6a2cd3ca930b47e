/*
 * Stand-in for Firebase Analytics, a client of Google's servers: it logs the user id it is given.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void setUserId(String id) {
        Log.i("FA", "Setting user ID to " + id);
    }
}
