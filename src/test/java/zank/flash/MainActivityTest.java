/*
 * Tests MainActivity as it comes up from the launcher, and provides static helpers that
 * FlashlightServiceTest and UpdateCheckerTest import. The ad and billing SDKs are not inspected
 * directly: the tests check what they logged under the tags "xxx" and "FirebaseAnalytics". In the
 * "settings" preferences file, the boolean "remote1" marks ads as removed and the int "count"
 * counts starts of the light window. Robolectric clears preferences between tests, so each test
 * begins with neither key present unless it writes one.
 */
package zank.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * This is the exact link expected in the share text and in the store intent from the rating
     * dialog.
     */
    static final String STORE_LINK = "https://play.google.com/store/apps/details?id=zank.flash";

    /** Starts the app as the launcher does and runs what it posted to the main thread. */
    static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // setup() runs create, start and resume. idle() then runs what those posted, such as
        // dialogs and ad callbacks, before the test looks.
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean logged(String tag, String text) {
        // ShadowLog keeps every Log call made during the test. A match needs only the text as a
        // substring of one message under that tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    static android.content.SharedPreferences settings() {
        // The file name and mode must match the ones the app uses, or the test would read a
        // separate, empty file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown since the last reset. The message is read
        // through the shadow.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void launchShowsMainScreenAndAsksForAds() {
        MainActivity activity = launch();

        assertTrue(activity.getApplication() instanceof MyApp);
        // The test expects the Meta SDK to log its initialization and the AdMob banner load to
        // fail in this environment.
        assertTrue(logged("FBAudienceNetwork", "Initialized"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btAddToQS).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btAds).getVisibility());
        assertTrue(logged("xxx", "onAdFailedToLoad"));
    }

    @Test
    public void launchAfterRemovingAdsAsksForNoAd() {
        settings().edit().putBoolean("remote1", true).commit();
        MainActivity activity = launch();

        assertEquals(View.GONE, activity.findViewById(R.id.btAds).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView3).getVisibility());
        // Only one child remains in layoutAd, whereas the fallback test sees two, so no Meta
        // banner is added once ads are removed.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.layoutAd)).getChildCount());
        assertFalse(logged("xxx", "onAdFailedToLoad"));
    }

    @Test
    public void adMobFailureFallsBackToMetaBanner() {
        MainActivity activity = launch();

        LinearLayout layoutAd = activity.findViewById(R.id.layoutAd);
        assertEquals(View.GONE, activity.findViewById(R.id.adView3).getVisibility());
        assertEquals(2, layoutAd.getChildCount());
        // The Meta banner is appended after the existing child, at index 1, and replaces the
        // hidden AdMob view.
        assertTrue(layoutAd.getChildAt(1) instanceof com.facebook.ads.AdView);
        assertTrue(logged("xxx", "facebook.ads: "));
        assertTrue(logged("FirebaseAnalytics", "select_content"));
    }

    @Test
    public void overlayPermissionIsAskedForAndRefusalFinishes() {
        MainActivity activity = launch();
        // Robolectric reports that overlays are not allowed by default, so the permission dialog
        // appears right at launch.
        assertEquals(activity.getString(R.string.askPermisson), latestDialogMessage());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(156, asked.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals("package:zank.flash", asked.intent.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        // The permission and the result code are changed together here, so this test cannot tell
        // which of the two the activity checks.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());

        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startOpensLightWindowAndAsksToRateOnTenth() {
        // Starting from 8, the first click makes the count 9 and the second makes it 10, which is
        // when the rating dialog must appear.
        settings().edit().putInt("count", 8).commit();
        MainActivity activity = launch();
        // This clears the permission dialog from launch, so the null check below fails only if a
        // new dialog has been shown.
        ShadowAlertDialog.reset();

        activity.findViewById(R.id.btPopup).performClick();
        assertEquals(FlashlightService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertEquals(9, settings().getInt("count", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.findViewById(R.id.btPopup).performClick();
        assertEquals(activity.getString(R.string.rate), latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_LINK, store.getDataString());
    }

    @Test
    public void fullScreenLightTogglesBothWays() {
        MainActivity activity = launch();
        // The full-screen button is located by its position as the first child of layout1, so
        // reordering the layout breaks this test.
        View fullScreenButton = ((ViewGroup) activity.findViewById(R.id.layout1)).getChildAt(0);

        fullScreenButton.performClick();
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        assertEquals(1f, attributes.screenBrightness, 0f);
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(Color.WHITE, ((ColorDrawable) activity.findViewById(R.id.layout1).getBackground()).getColor());
        for (int id : new int[]{R.id.layout2, R.id.btPopup, R.id.layoutAd}) {
            assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
        }

        fullScreenButton.performClick();
        // Turning full screen off hands brightness back to the system rather than setting a lower
        // value.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertTrue(activity.findViewById(R.id.layout1).getBackground() instanceof BitmapDrawable);
        for (int id : new int[]{R.id.layout2, R.id.btPopup, R.id.layoutAd}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }

        settings().edit().putBoolean("remote1", true).commit();
        fullScreenButton.performClick();
        fullScreenButton.performClick();
        // The second click, which leaves full screen, must respect "remote1" and not show the ads
        // again.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layoutAd).getVisibility());
    }

    @Test
    public void shareSendsStoreLink() {
        MainActivity activity = launch();
        ((ViewGroup) activity.findViewById(R.id.layout2)).getChildAt(0).performClick();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(STORE_LINK, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void videoGuideOpensVideo() {
        MainActivity activity = launch();
        ((ViewGroup) activity.findViewById(R.id.layout2)).getChildAt(2).performClick();

        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        // The button is the third child of layout2.
        assertEquals("https://youtu.be/V5VmP71UJg8", guide.getDataString());
    }

    @Test
    public void quickSettingsGuideShowsGuide() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btAddToQS).performClick();

        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        View content = ((ViewGroup) guideActivity.findViewById(android.R.id.content)).getChildAt(0);
        // The view's toString() is the failure message, so a failure shows which view type was
        // found.
        assertTrue(content.toString(), content instanceof android.widget.TextView);
    }

    @Test
    public void backMovesTaskToBack() {
        MainActivity activity = launch();
        // Back moves the task to the background instead of finishing it, so the light service
        // started from here keeps its parent task.
        activity.onBackPressed();

        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void removeAdsUnpaidKeepsAds() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btAds).performClick();
        idle();

        assertTrue(logged("xxx", "onBillingSetupFinished: ok"));
        assertTrue(logged("xxx", "BillingResult: 0"));
        // The default here is true, so the assertion passes only if the activity actually wrote
        // false.
        assertFalse(settings().getBoolean("remote1", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btAds).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutAd).getVisibility());
    }

    @Test
    public void removeAdsPurchasedAcknowledgesAndHidesAds() {
        MainActivity activity = launch();
        // Makes the billing client on the test classpath report OK for the next purchase flow.
        BillingClient.setNextOutcome(BillingClient.BillingResponseCode.OK);
        activity.findViewById(R.id.btAds).performClick();
        // Vibration is checked right after the click, before idle(), so the activity must start it
        // synchronously.
        assertTrue(shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        idle();

        assertTrue(logged("xxx", "Acknowledge Purchase: done"));
        assertTrue(logged("FirebaseAnalytics", "purchase"));
        assertAdsRemoved(activity);
    }

    @Test
    public void removeAdsAlreadyOwnedHidesAds() {
        MainActivity activity = launch();
        // An item that is already owned takes the same ads-removed path, but without acknowledging
        // the purchase.
        BillingClient.setNextOutcome(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);
        activity.findViewById(R.id.btAds).performClick();
        idle();

        assertFalse(logged("xxx", "Acknowledge Purchase"));
        assertAdsRemoved(activity);
    }

    static void assertAdsRemoved(MainActivity activity) {
        // The default here is false, so only a stored true passes.
        assertTrue(settings().getBoolean("remote1", false));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layoutAd).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btAds).getVisibility());
        assertEquals("Thank you!", latestDialogMessage());
    }
}
