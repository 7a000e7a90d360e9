/*
 * Calls the web view's client and chrome-client callbacks by hand and checks what the built-in
 * adapter passes on to a RecordingListener, and when. The adapter skips about:blank and tracks
 * overlapping loads. A load that got an error stops with status 1 and a clean one with 0. It
 * reports that all loads stopped only 500 ms after the last open load finishes.
 */
package net.cyrora.app.thatvidieu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuiltInWebViewAdapterTest {
    private final RecordingListener mListener = new RecordingListener();
    private final WebView mWebView = new WebView(RuntimeEnvironment.getApplication());
    /**
     * Field initialisers run in order, so mClient must stay below mAdapter: the adapter's
     * constructor is what installs the client read back there.
     */
    private final BuiltInWebViewAdapter mAdapter = new BuiltInWebViewAdapter(mListener, mWebView);
    private final WebViewClient mClient = shadowOf(mWebView).getWebViewClient();

    @Test
    public void pageEventsReachTheListener() {
        // mOverride is false, so the listener declines and the adapter lets the web view load the
        // URL.
        assertFalse(mClient.shouldOverrideUrlLoading(mWebView, "https://clipsite.example/a"));
        // about:blank starts and finishes produce no events, as the expected list shows.
        mClient.onPageStarted(mWebView, "about:blank", null);
        mClient.onPageStarted(mWebView, "https://clipsite.example/a", null);
        mClient.onPageStarted(mWebView, "https://clipsite.example/b", null);
        shadowOf(mWebView).getWebChromeClient().onProgressChanged(mWebView, 70);
        // An error arriving before page a finishes makes its stop carry status 1.
        mClient.onReceivedError(mWebView, WebViewClient.ERROR_CONNECT, "refused", "https://clipsite.example/a");
        mClient.onPageFinished(mWebView, "https://clipsite.example/a");
        // Nothing is reported during this wait because page b is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        mClient.onPageFinished(mWebView, "https://clipsite.example/b");
        mClient.onPageFinished(mWebView, "about:blank");
        assertEquals(70, mListener.mProgress);
        assertEquals(Arrays.asList(
                "override? https://clipsite.example/a",
                "started https://clipsite.example/a",
                "started https://clipsite.example/b",
                "stopped https://clipsite.example/a 1",
                "stopped https://clipsite.example/b 0"), mListener.mEvents);

        // Waiting 499 ms and then 1 ms shows the all-stopped report comes exactly 500 ms after the
        // last finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(5, mListener.mEvents.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("all stopped", mListener.mEvents.get(5));
    }
}
