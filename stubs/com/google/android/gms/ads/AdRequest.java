// Stand-in for the ad service's AdRequest (no registry here serves it): only what the app calls.
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
