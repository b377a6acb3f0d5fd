// Stand-in for Google's ads InterstitialAd: no ad ever loads, so onAdLoaded is never called.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        // This stub always returns false, unlike the real class.
        return false;
    }

    public void show() {
    }
}
