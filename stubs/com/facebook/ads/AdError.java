package com.facebook.ads;

/** Stand-in: why the Meta stand-in could not load an ad. */
public final class AdError {
    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
