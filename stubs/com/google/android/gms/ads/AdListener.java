/*
 * Stand-in for Google Mobile Ads' ad listener (see MobileAds in this folder): as no ad is ever
 * served, it is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
