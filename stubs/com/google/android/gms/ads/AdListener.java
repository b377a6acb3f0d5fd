// Stand-in for Google's ads AdListener (the ad service is not rebuilt here).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
