/*
 * Application object that installs MultiDex before other classes load and starts the Audience
 * Network SDK. It also holds startOnResume, the flag that MyQSTileService sets and MainActivity
 * clears.
 */
package zank.flash;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class MyApp extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    boolean startOnResume = false;

    @Override
    public void onCreate() {
        super.onCreate();

        AdsInitializer.initAudienceNetwork(this);
    }
}
