package multidex;

import android.content.Context;

/**
 * Stand-in for the MultiDex support library. The runtimes that this app runs on here load every
 * dex file of the app themselves, so there is nothing to install.
 */
public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
