/*
 * Stand-in for Google Mobile Ads' banner view, usable from a layout. There is no ad network here:
 * a request is logged and the banner shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "Banner requested; no ad network, nothing to show");
    }

    public void pause() {
        Log.i("Ads", "Banner paused");
    }

    public void resume() {
        Log.i("Ads", "Banner resumed");
    }

    public void destroy() {
        Log.i("Ads", "Banner destroyed");
    }
}
