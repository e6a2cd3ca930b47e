/*
 * Stand-in for Firebase's app object (Firebase is not served for this support-library code, and
 * its services are Google's servers): it keeps the application context that the other Firebase
 * stand-ins work from, and tells them whether the device is online, as those servers need.
 */
package com.google.firebase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp initializeApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.applicationContext != applicationContext) {
            instance = new FirebaseApp(applicationContext);
        }
        return instance;
    }

    public static FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public boolean isOnline() {
        NetworkInfo network = ((ConnectivityManager) applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
