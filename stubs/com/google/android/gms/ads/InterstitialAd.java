// Stand-in for Google Mobile Ads' InterstitialAd (an ad service, not rebuilt): no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest adRequest) {
        Log.i(TAG, "loadAd: no ad service in this build, nothing loads");
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.i(TAG, "show: no ad loaded");
    }
}
