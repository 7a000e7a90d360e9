/*
 * Sends the device token and type to the token endpoint with a blocking HTTP GET.
 */
package net.cyrora.app.thatvidieu.service_access;

import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;

public class ServiceAccess {
    private static final String TAG = ServiceAccess.class.getName();
    public static final String REGISTER_DEVICE_TOKEN_URL = "https://clipsite.example/token?device_token=%s&device_type=%s";

    public static void UpdateDeviceToken(String deviceToken, String deviceType) {
        // Values go into the query exactly as passed.
        String url = String.format(REGISTER_DEVICE_TOKEN_URL, deviceToken, deviceType);
        DoGet(url);
    }

    /**
     * code() and body() run the request and read the response, which is then dropped. Android
     * rejects network I/O on the main thread.
     */
    private static void DoGet(String url) {
        Log.d(TAG, url);
        final HttpRequest request = HttpRequest.get(url);
        request.code();
        request.body();
    }
}
