/*
 * Checks the floating light windows of FlashlightService and FlashlightService2 by reading their
 * WindowManager.LayoutParams after simulated touches and clicks. startLightWindow() taps the real
 * button on MainActivity and builds the service from the intent that click actually started, so
 * the path from the main screen is covered too. The tests fetch the params once and assert on them
 * after later events, so they rely on the services updating that same LayoutParams object in
 * place.
 */
package zank.flash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zank.flash.MainActivityTest.idle;
import static zank.flash.MainActivityTest.launch;
import static zank.flash.MainActivityTest.settings;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.WindowManagerImpl;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlashlightServiceTest {
    // Robolectric's default screen: 320 x 470 px with a 24 px status bar.
    static final int SCREEN_WIDTH = 320, SCREEN_HEIGHT = 470 - 24, WINDOW_HEIGHT = 4 * 24;

    final Application app = RuntimeEnvironment.getApplication();

    /** Taps "Start light window" on the main screen and runs the service that it starts. */
    static ServiceController<FlashlightService> startLightWindow() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btPopup).performClick();
        Intent started = shadowOf(activity).getNextStartedService();
        // startCommand(0, 1) delivers the intent with no flags and a start id of 1, as the first
        // start would.
        return Robolectric.buildService(FlashlightService.class, started).create().startCommand(0, 1);
    }

    static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    static void touch(View view, int action, float x, float y) {
        // Both times are zero and no location offset is set, so getX() and getRawX() return the
        // same value, and likewise for y.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static boolean shown(View window) {
        // A window counts as shown only while its root view is registered with
        // WindowManagerGlobal, that is, between addView and removeView.
        return WindowManagerGlobal.getInstance().getWindowViews().contains(window);
    }

    static String info(View window) {
        // Idling first applies any text the service set or cleared through posted runnables before
        // the text is read.
        idle();
        return ((TextView) window.findViewById(R.id.tvInfo)).getText().toString();
    }

    @Test
    public void lightWindowCoversTopOfScreen() {
        View window = startLightWindow().get().rootLayout;

        assertTrue(shown(window));
        WindowManager.LayoutParams params = params(window);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(SCREEN_WIDTH, params.width);
        assertEquals(WINDOW_HEIGHT, params.height);
        // The window starts 10 px above the top of the usable screen.
        assertEquals(-10, params.y);
    }

    @Test
    public void dragKeepsTopEdgeWhileMovingAndSnapsIntoScreenOnRelease() {
        View window = startLightWindow().get().rootLayout;
        WindowManager.LayoutParams params = params(window);

        // While moving, x follows the finger freely and y has a floor of -100: 0 + (400 - 100) =
        // 300, but -10 + (-300 - 100) = -410 is held at -100.
        touch(window, MotionEvent.ACTION_DOWN, 100, 100);
        touch(window, MotionEvent.ACTION_MOVE, 400, -300);
        assertEquals(300, params.x);
        assertEquals(-100, params.y);
        // On release, x snaps back to 0, because a full-width window has 320 - 320 = 0 room, and y
        // is left alone because -100 is inside the limits.
        touch(window, MotionEvent.ACTION_UP, 400, -300);
        assertEquals(0, params.x);
        assertEquals(-100, params.y);

        touch(window, MotionEvent.ACTION_DOWN, 100, 100);
        // While moving there is no lower limit: y becomes -100 + 1000 = 900. On release it is
        // pulled back to 446 - 96 + 150 = 500, so at most 150 px of the window may hang below the
        // screen.
        touch(window, MotionEvent.ACTION_MOVE, 50, 1100);
        assertEquals(-50, params.x);
        assertEquals(900, params.y);
        touch(window, MotionEvent.ACTION_UP, 50, 1100);
        assertEquals(0, params.x);
        assertEquals(SCREEN_HEIGHT - WINDOW_HEIGHT + 150, params.y);
    }

    @Test
    public void resizeKeepsFloorAndScreenCeiling() {
        FlashlightService service = startLightWindow().get();
        View handle = service.changeSizeButton;
        WindowManager.LayoutParams params = params(service.rootLayout);

        // Each resize works from the size at ACTION_DOWN plus the finger's offset. Here the width
        // is 320 - 250 = 70, raised to the floor of 150, and the height is 96 + 100 = 196.
        touch(handle, MotionEvent.ACTION_DOWN, 300, 90);
        touch(handle, MotionEvent.ACTION_MOVE, 50, 190);
        touch(handle, MotionEvent.ACTION_UP, 50, 190);
        assertEquals(150, params.width);
        assertEquals(WINDOW_HEIGHT + 100, params.height);

        // Passing below the floor and back in one drag returns to the size it started from.
        touch(handle, MotionEvent.ACTION_DOWN, 300, 90);
        // The move to y = 0 gives 196 - 90 = 106, which is held at 150. The move back is computed
        // from 196 again, not from 150, so it restores 196.
        touch(handle, MotionEvent.ACTION_MOVE, 300, 0);
        touch(handle, MotionEvent.ACTION_MOVE, 300, 90);
        touch(handle, MotionEvent.ACTION_UP, 300, 90);
        assertEquals(WINDOW_HEIGHT + 100, params.height);

        touch(handle, MotionEvent.ACTION_DOWN, 300, 90);
        touch(handle, MotionEvent.ACTION_MOVE, 300, 0);
        touch(handle, MotionEvent.ACTION_UP, 300, 0);
        assertEquals(150, params.height);

        touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
        // Growth stops at the screen: the width is held at 320 and the height at SCREEN_HEIGHT,
        // 446.
        touch(handle, MotionEvent.ACTION_MOVE, 1000, 1000);
        touch(handle, MotionEvent.ACTION_UP, 1000, 1000);
        assertEquals(SCREEN_WIDTH, params.width);
        assertEquals(SCREEN_HEIGHT, params.height);

        // The kept size is what the next drag's release limits are worked out from.
        touch(service.rootLayout, MotionEvent.ACTION_DOWN, 100, 100);
        // With the height now 446, the release limit for y is 446 - 446 + 150 = 150, so the drag
        // target of 990 ends at 150.
        touch(service.rootLayout, MotionEvent.ACTION_MOVE, 100, 1100);
        touch(service.rootLayout, MotionEvent.ACTION_UP, 100, 1100);
        assertEquals(150, params.y);
    }

    @Test
    public void brightnessAndOpacityStepWithinBoundsShowingTextForASecond() {
        FlashlightService service = startLightWindow().get();
        WindowManager.LayoutParams params = params(service.rootLayout);

        // One click down gives 0.9, so the step is 0.1, and three clicks must stop exactly at the
        // ceiling of 1 rather than going past it.
        for (int i = 0; i < 3; i++) service.increaseBrightButton.performClick();
        assertEquals(1f, params.screenBrightness, 0f);
        assertEquals("Brightness 100%", info(service.rootLayout));
        // The info text is cleared by work posted one second later, so the looper's clock has to
        // be advanced rather than just idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", info(service.rootLayout));

        service.decreaseBrightButton.performClick();
        assertEquals(0.9f, params.screenBrightness, 0.001f);
        assertEquals("Brightness 90%", info(service.rootLayout));
        // Ten clicks down from 0.9 would pass zero, but the brightness stops at its floor of 0.3.
        for (int i = 0; i < 10; i++) service.decreaseBrightButton.performClick();
        assertEquals(0.3f, params.screenBrightness, 0.001f);

        service.increaseTransparentButton.performClick();
        assertEquals(1f, params.alpha, 0f);
        assertEquals("Transparent 100%", info(service.rootLayout));
        service.decreaseTransparentButton.performClick();
        assertEquals(0.9f, params.alpha, 0.001f);
        assertEquals("Transparent 90%", info(service.rootLayout));
        for (int i = 0; i < 10; i++) service.decreaseTransparentButton.performClick();
        // Opacity has a floor too. The wide 0.06 tolerance accepts any value from 0.39 to 0.51.
        assertEquals(0.45f, params.alpha, 0.06f);
    }

    @Test
    public void colourCyclesAndWraps() {
        FlashlightService service = startLightWindow().get();
        int[] colours = new int[6];
        for (int i = 0; i < colours.length; i++) {
            service.colorButton.performClick();
            // Each click moves to the next of five colours, and the sixth click wraps from WHITE
            // back to RED.
            colours[i] = service.backgroundDrawable.getColor().getDefaultColor();
        }
        assertArrayEquals(new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.WHITE, Color.RED}, colours);
    }

    @Test
    public void exitClosesBothWindowsAndReopensMainUnlessAdsRemoved() {
        // Both values run in one test, and the preferences persist from one pass to the next. Each
        // pass takes its own entries from the started and stopped queues.
        for (boolean remote1 : new boolean[]{false, true}) {
            settings().edit().putBoolean("remote1", remote1).commit();
            ServiceController<FlashlightService> controller = startLightWindow();
            FlashlightService service = controller.get();
            service.exitButton.performClick();
            assertTrue(shadowOf(service).isStoppedBySelf());
            // Under Robolectric, stopSelf() only records the stop. destroy() runs onDestroy(), and
            // the window must be removed once that has run.
            controller.destroy();

            assertFalse(shown(service.rootLayout));
            // Exiting the first window also stops FlashlightService2, whether or not that service
            // is running.
            assertEquals(FlashlightService2.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            Intent reopened = shadowOf(app).getNextStartedActivity();
            if (remote1) {
                assertNull(reopened);
            } else {
                assertEquals(MainActivity.class.getName(), reopened.getComponent().getClassName());
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // service context, which has no task of its own.
                assertTrue((reopened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            }
        }
    }

    /** The window manager of a phone that has not given the overlay permission. */
    @Implements(WindowManagerImpl.class)
    public static class RefusingWindowManager extends ShadowWindowManagerImpl {
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            // Only the overlay window type is refused, so other windows, such as the toast this
            // test reads, are still added normally.
            if (((WindowManager.LayoutParams) params).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                throw new WindowManager.BadTokenException("permission denied for window type 2038");
            }
            super.addView(view, params);
        }
    }

    @Test
    @Config(shadows = RefusingWindowManager.class)
    public void withoutOverlayPermissionTellsAndStops() {
        FlashlightService service = startLightWindow().get();
        // idle() runs anything the service posted after addView failed, so the toast exists before
        // it is read.
        idle();

        assertEquals("Permission fail, please try again!", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void secondWindowDocksAtBottomAndClosesAlone() {
        FlashlightService first = startLightWindow().get();
        first.doubleButton.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FlashlightService2.class.getName(), started.getComponent().getClassName());

        ServiceController<FlashlightService2> controller = Robolectric.buildService(FlashlightService2.class, started).create().startCommand(0, 1);
        FlashlightService2 second = controller.get();
        WindowManager.LayoutParams params = params(second.rootLayout);
        assertTrue(shown(second.rootLayout));
        // The second window sits flush with the bottom of the full 470 px screen, which includes
        // the status bar, so y is 374 and not measured from SCREEN_HEIGHT.
        assertEquals(470 - WINDOW_HEIGHT, params.y);
        assertEquals(SCREEN_WIDTH, params.width);
        second.brightDownButton.performClick();
        // One click down gives 0.7, so this window starts one 0.1 step higher, at 0.8.
        assertEquals(0.7f, params.screenBrightness, 0.001f);
        assertEquals("Brightness 70%", info(second.rootLayout));

        second.exitButton.performClick();
        assertTrue(shadowOf(second).isStoppedBySelf());
        controller.destroy();
        assertFalse(shown(second.rootLayout));
        assertTrue(shown(first.rootLayout));
        // Closing only the second window must leave the first one in place and must not reopen the
        // main screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
