package zank.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zank.flash.MainActivityTest.idle;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import updateserver.UpdateServer;

/** The update check against the update server stand-in, started here on this machine. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    /**
     * This link is only compared, never opened: it must come back as the data of the started
     * intent.
     */
    static final String INSTALL_LINK = "https://example.com/install";
    /**
     * The folder is static, so a non-null value tells later tests that the server is already
     * running.
     */
    static Path folder;

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pointAppAtServer() throws Exception {
        System.setProperty("update.host", "127.0.0.1");
        // With the overlay permission granted, no permission dialog appears at launch, so
        // getLatestAlertDialog() sees only the update dialog, or null.
        ShadowSettings.setCanDrawOverlays(true);
        if (folder == null) {
            folder = Files.createTempDirectory("updates");
            // UpdateServer.main keeps the thread busy serving, so it gets its own daemon thread
            // that does not keep the JVM alive.
            Thread server = new Thread(() -> {
                try {
                    UpdateServer.main(new String[]{"1025", folder.toString()});
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            server.setDaemon(true);
            server.start();
            // The loop retries every 50 ms until a connection succeeds, so no test starts before
            // the server accepts requests.
            while (true) {
                try (Socket probe = new Socket("127.0.0.1", 1025)) {
                    break;
                } catch (IOException notYet) {
                    Thread.sleep(50);
                }
            }
        }
    }

    @After
    public void stopAnswering() throws IOException {
        System.clearProperty("update.host");
        // Removing the reply file means a later test never sees this test's reply. deleteIfExists
        // does not fail if the file is already gone.
        Files.deleteIfExists(folder.resolve("updateScreenFlash"));
    }

    /** Writes the server's reply, launches the app and waits for its update check's thread. */
    static MainActivity launchWithReply(String... lines) throws Exception {
        // The lines are joined with a newline and no trailing newline, so each array element is
        // one line of the reply.
        Files.write(folder.resolve("updateScreenFlash"), String.join("\n", lines).getBytes("UTF-8"));
        // Only threads started during the launch are joined. The server thread also has a default
        // "Thread-" name, but it already exists in this snapshot.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        MainActivity activity = MainActivityTest.launch();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10000);
            }
        }
        // The background thread posts its result to the main thread, and this idle() runs it.
        idle();
        return activity;
    }

    @Test
    public void newerVersionOffersInstallPlainOrForced() throws Exception {
        for (boolean forced : new boolean[]{false, true}) {
            // In both tests the reply gives a version, title, message, install link, a notify
            // marker, a message id, two notification lines, a notification link, and a force flag.
            MainActivity activity = launchWithReply("18", "New version", "Brighter light", INSTALL_LINK, "-", "1", "", "", "",
                    forced ? "forceUpdate" : "-");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("New version", shadowOf(dialog).getTitle().toString());
            assertEquals("Brighter light", shadowOf(dialog).getMessage().toString());
            // A forced update cannot be dismissed: the dialog is not cancelable and its negative
            // button is hidden.
            assertEquals(!forced, shadowOf(dialog).isCancelable());
            assertEquals(forced ? View.GONE : View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(INSTALL_LINK, shadowOf(activity).getNextStartedActivity().getDataString());
            // Only a forced update finishes the activity after the install link opens.
            assertEquals(forced, activity.isFinishing());
        }
    }

    @Test
    public void notificationPostedOncePerMessageIdAndNoDialogUpTo17() throws Exception {
        String[] reply = {"17", "New version", "Brighter light", INSTALL_LINK, "notify", "m7", "Line one", "Line two", "https://example.com/news", "-"};
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        launchWithReply(reply);
        // Version 17 gets no dialog, while 18 in the test above gets one.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        View content = posted.get(0).contentView.apply(app, null);
        assertEquals("Line one", ((TextView) content.findViewById(R.id.tv1)).getText().toString());
        assertEquals("Line two", ((TextView) content.findViewById(R.id.tv2)).getText().toString());
        // Firing the notification's PendingIntent must open its own link, not the install link.
        posted.get(0).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/news", opened.getDataString());

        manager.cancelAll();
        // The second launch uses the same message id, m7, and must post nothing, because the id
        // seen before is remembered across launches.
        launchWithReply(reply);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
