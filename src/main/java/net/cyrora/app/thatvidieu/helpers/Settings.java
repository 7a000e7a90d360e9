/*
 * Stores the device token in the app's private "default" SharedPreferences, using the App instance
 * as context.
 */
package net.cyrora.app.thatvidieu.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import net.cyrora.app.thatvidieu.environment.App;

public class Settings {
    private static final String DEVICE_TOKEN = "device_token";

    private static SharedPreferences getPreferences(Context ctx) {
        return ctx.getSharedPreferences("default", Context.MODE_PRIVATE);
    }

    /**
     * apply writes to disk in the background.
     */
    public static void setDeviceToken(String deviceToken) {
        getPreferences(App.getInstance()).edit().putString(DEVICE_TOKEN, deviceToken).apply();
    }

    /**
     * Gives null if no token was saved.
     */
    public static String getDeviceToken() {
        return getPreferences(App.getInstance()).getString(DEVICE_TOKEN, null);
    }
}
