/*
 * On each push message, shows a notification that opens MainActivity with reload_required set.
 */
package net.cyrora.app.thatvidieu.services;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import net.cyrora.app.thatvidieu.MainActivity;
import net.cyrora.app.thatvidieu.helpers.NotificationHelper;

public class AppGcmListenerService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.putExtra("reload_required", true);
        // Title and alert come from the message data; a missing key gives null.
        NotificationHelper.notificatePush(this, 1000, "", data.getString("title"), data.getString("alert"), mainIntent);
        super.onMessageReceived(from, data);
    }
}
