package com.google.android.gms.ads.initialization;

/** Stand-in: told when the AdMob stand-in has initialised. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
