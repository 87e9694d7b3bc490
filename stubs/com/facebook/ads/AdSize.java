package com.facebook.ads;

/** Stand-in: the size of a Meta stand-in banner. */
public final class AdSize {
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize();

    private AdSize() {
    }
}
