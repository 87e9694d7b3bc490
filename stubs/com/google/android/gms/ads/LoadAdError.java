package com.google.android.gms.ads;

/** Stand-in: why the AdMob stand-in could not load an ad. */
public final class LoadAdError {
    static final int ERROR_CODE_NETWORK_ERROR = 2;

    private final int code;
    private final String message;

    LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
