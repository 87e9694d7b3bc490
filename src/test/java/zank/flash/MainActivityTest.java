package zank.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    static void setRemote1(boolean value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putBoolean("remote1", value).commit();
    }

    @Test
    public void launchShowsMainScreenAndAsksForAds() {
        MainActivity activity = launch();

        assertTrue(activity.getApplication() instanceof MyApp);
        assertTrue(logged("FBAudienceNetwork", "Initialized"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btAddToQS).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btAds).getVisibility());
        assertTrue(logged("xxx", "onAdFailedToLoad"));
    }

    @Test
    public void launchAfterRemovingAdsAsksForNoAd() {
        setRemote1(true);
        MainActivity activity = launch();

        assertEquals(View.GONE, activity.findViewById(R.id.btAds).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView3).getVisibility());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.layoutAd)).getChildCount());
    }
}
