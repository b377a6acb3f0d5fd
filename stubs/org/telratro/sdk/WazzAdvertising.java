// Stand-in for the client of the Wazz ad service, which is not rebuilt here: no ad is ever ready.
package org.telratro.sdk;

import android.app.Activity;

public class WazzAdvertising {

    public WazzAdvertising(Activity activity) {
    }

    public void loadAd(boolean show) {
    }

    public boolean isAdReady() {
        return false;
    }

    public void showAd() {
    }
}
