/*
 * Stand-in for Google Mobile Ads (not served for this support-library code, and a client of an
 * ad network that can't be reached here): only what the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
        Log.i("Ads", "Mobile Ads initialized for " + applicationCode);
    }
}
