package com.google.android.gms.ads;

/** Stand-in: told how an AdMob stand-in banner load went. */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
