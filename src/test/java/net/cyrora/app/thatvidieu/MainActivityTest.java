/*
 * Starts MainActivity at the default platform level, where the home URL is handed straight to the
 * web view. It checks full screen and how the progress bar follows page events. A second test
 * passes a push intent to AppGcmListenerService and follows the resulting notification's tap
 * intent back into the activity to see the page reloaded.
 */
package net.cyrora.app.thatvidieu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.time.Duration;

import net.cyrora.app.thatvidieu.services.AppGcmListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String HOME_URL = "https://clipsite.example/";

    @Test
    public void startShowsTheSiteFullScreenWithABarThatFollowsTheLoads() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = StartApp.webView(activity);
        ProgressBar bar = StartApp.progressBar(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The last loaded URL shows the built-in path gave the home URL directly to loadUrl.
        assertEquals(HOME_URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(StartApp.isFullScreen(activity));

        client.onPageStarted(webView, HOME_URL, null);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        // An error before the finish makes the load failed, so the bar is hidden at once, without
        // the 500 ms wait.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", HOME_URL);
        client.onPageFinished(webView, HOME_URL);
        assertEquals(View.GONE, bar.getVisibility());
        // Lets the pending 500 ms wait expire so the next load starts from a quiet state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        client.onPageStarted(webView, HOME_URL, null);
        client.onPageFinished(webView, HOME_URL);
        // A clean finish leaves the bar up until the all-stopped report 500 ms later.
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void pushBecomesANotificationWhoseTapReloadsThePage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // GcmListenerService accepts only this action. It passes the extras, minus "from", to
        // onMessageReceived as the message data.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("from", "clipsite");
        push.putExtra("title", "New clip");
        push.putExtra("alert", "Watch it now");
        // startCommand delivers the push intent to onStartCommand with start id 1.
        Robolectric.buildService(AppGcmListenerService.class, push).create().startCommand(0, 1);

        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service is expected to post under tag "" with id 1000.
        Notification notification = shadowOf(manager).getNotification("", 1000);
        assertEquals("New clip", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Watch it now", notification.extras.getString(Notification.EXTRA_TEXT));

        // The intent saved in the notification's PendingIntent is the one a tap would start.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        assertTrue(tapped.getBooleanExtra("reload_required", false));
        WebView webView = StartApp.webView(controller.get());
        // newIntent calls onNewIntent, which reloads because the intent carries reload_required.
        controller.newIntent(tapped);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }
}
