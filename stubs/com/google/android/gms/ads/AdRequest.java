package com.google.android.gms.ads;

/** Stand-in: an ad request for the AdMob stand-in. */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
