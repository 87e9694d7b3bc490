package com.google.android.gms.ads.initialization;

/** Stand-in: what the AdMob stand-in hands over once it has initialised. */
public final class InitializationStatus {
}
