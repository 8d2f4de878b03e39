/*
 * Stand-in for Google Mobile Ads' ad request (see MobileAds in this folder).
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
