/*
 * Stand-in for Google Mobile Ads' banner (see MobileAds in this folder): an empty view that a
 * layout can hold; no ad is ever served into it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
