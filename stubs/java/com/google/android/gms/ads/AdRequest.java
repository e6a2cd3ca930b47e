/*
 * Stand-in for Google Mobile Ads' ad request: an empty request, as the app builds it.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** Error code for a request that the network answered with no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
