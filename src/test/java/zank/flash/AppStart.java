/*
 * Launches the app under Robolectric and writes PNG screenshots; it is a JUnit test only in form
 * and asserts nothing. The launcher intent drives MainActivity through setup(). The main looper is
 * then pumped in real time so that work from other threads can post back and run. Every window
 * view is then drawn, and so is the content view of every posted notification, each through save()
 * into target/start.
 */
package zank.flash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: Robolectric plays the phone. It starts the app as the launcher does
 * (MyApp from the manifest, then MainActivity through create, start and resume), runs the main
 * thread for a few seconds, and saves each window that the screen then shows, and each
 * notification posted, to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolving the manifest's launcher intent, rather than building one by hand, gives the
        // activity the same action and category it gets from the home screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Thirty rounds of idle() and a 100 ms sleep allow about three seconds of wall time. The
        // sleep lets other threads finish and post back, and the next idle() runs what they
        // posted.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        int n = 0;
        // Windows are numbered from 1 in the order WindowManagerGlobal lists them, so window1 is
        // the first one added.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            save(window, "window" + (++n));
        }
        // The notification shade: each posted notification's own view.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        n = 0;
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // contentView is RemoteViews, and apply() inflates it as a fresh view with no parent,
            // so it must be measured and laid out before save() can draw it.
            View view = notification.contentView.apply(app, null);
            // The width is fixed at 320, Robolectric's default screen width, and the height is
            // left open so the view takes what its content needs.
            view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            save(view, "notification" + (++n));
        }
    }

    static void save(View view, String name) throws Exception {
        // The view must already have a non-zero laid-out size, because createBitmap rejects a
        // width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Transparent parts of the view come out white in the PNG instead of clear.
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run, and the names repeat, so
        // each run overwrites the previous run's images.
        File png = new File("target/start", name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png.getAbsolutePath());
    }
}
