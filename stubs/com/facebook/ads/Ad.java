package com.facebook.ads;

/** Stand-in: an ad of the Meta stand-in, handed to its listener. */
public interface Ad {
}
