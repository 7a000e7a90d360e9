/*
 * Posts a notification that opens the given intent when tapped and removes itself afterwards. On
 * Android O and later it first makes sure the "push" channel exists.
 */
package net.cyrora.app.thatvidieu.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class NotificationHelper {
    private static final String TAG = NotificationHelper.class.getName();
    private static final String CHANNEL_ID = "push";

    /**
     * id serves as both the notification id and the PendingIntent request code. A repeated id with
     * the same tag replaces the earlier notification, and FLAG_UPDATE_CURRENT refreshes the extras
     * of the earlier pending intent.
     */
    public static void notificatePush(Context context, int id, String tag, String title, String text, Intent intent) {
        Log.d(TAG, String.format("notificatePush(%d, %s, %s)", id, title, text));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        // Notifications on Android O and later need a channel. Creating one with an existing id
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL_ID);
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // The tag and id together are the key; MainActivityTest reads the notification back with
        // tag "" and id 1000.
        manager.notify(tag, id, builder.build());
    }
}
