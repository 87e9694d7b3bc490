/*
 * Update and message check against a remote server, run on its own thread from MainActivity. It
 * connects over TCP with a 5-second connect timeout, sends one modified-UTF string, reads one back
 * and splits it on newlines into fields that are used by index. Fields 0 and 9 decide on the
 * update dialog, which UpdateDialog shows on the UI thread. Fields 4 to 8 drive a notification
 * that is shown once per value of field 5. Any error, such as a short reply or a non-numeric field
 * 0, is only logged, and the socket is closed in every case.
 */
package zank.flash;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import androidx.core.app.NotificationCompat;

class UpdateChecker implements Runnable {
    final MainActivity activity;

    UpdateChecker(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(System.getProperty("update.host", "update-server.example"), 1025), 5000);
            DataInputStream dis = new DataInputStream(socket.getInputStream());
            DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
            dos.writeUTF("updateScreenFlash");
            String[] result = dis.readUTF().split("\n");
            // The dialog appears only when field 0, parsed as an integer, is greater than 17: "18"
            // shows it and "17" does not. Field 9 equal to "forceUpdate" makes the dialog
            // impossible to dismiss.
            if (Integer.parseInt(result[0]) > 17) {
                final boolean forceUpdate = result[9].equals("forceUpdate");
                activity.runOnUiThread(new UpdateDialog(this, result, forceUpdate));
            }
            SharedPreferences sp = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
            // Field 5 is stored in "messID" before notifying, so the same message notifies only
            // once. A later reply with the same field 5 is skipped.
            if (result[4].equals("notify") && !sp.getString("messID", "").equals(result[5])) {
                sp.edit().putString("messID", result[5]).apply();

                Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result[8]));
                // Tapping the notification opens the link in field 8.
                PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, notificationIntent, 0);
                NotificationManager notifManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                String CHANNEL_ID = "androidRemote.update";
                // Create a channel
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CharSequence name = "androidRemote.updateName";
                    int importance = NotificationManager.IMPORTANCE_LOW;
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                    notifManager.createNotificationChannel(mChannel);
                }

                // Fields 6 and 7 fill the two text views of the custom notification layout.
                RemoteViews rv = new RemoteViews(activity.getPackageName(), R.layout.notification_layout);
                rv.setTextViewText(R.id.tv1, result[6]);
                rv.setTextViewText(R.id.tv2, result[7]);

                // A fixed id makes a new message replace the earlier notification instead of
                // adding another one.
                final int NOTIFICATION_ID = 260419945;
                final Notification notification = new NotificationCompat.Builder(activity, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_double)
                        .setColor(Color.GREEN)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setCustomContentView(rv)
                        .setOngoing(false)
                        .build();
                notifManager.notify(NOTIFICATION_ID, notification);
            }
        } catch (Exception e) {
            Log.d("xxx", "check update: " + e);
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
