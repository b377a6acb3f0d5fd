// Stand-in for Google's ads AdRequest (the ad service is not rebuilt here).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * This stub ignores the id, unlike the real builder.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
