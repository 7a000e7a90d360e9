/*
 * Shows the site full screen in a web view, with a horizontal progress bar over its top edge, and
 * registers the device's push token on a background thread. onCreate picks a web-view adapter by
 * platform level, configures it, loads the home page and passes itself as the adapter's listener.
 * The adapter then calls back into the WebViewListener methods below. They show the bar when a
 * load starts, feed it progress, and hide it when a load fails or when every load has stopped. A
 * new intent with reload_required set makes the adapter reload.
 */
package net.cyrora.app.thatvidieu;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.gms.iid.InstanceID;

import net.cyrora.app.thatvidieu.helpers.Settings;
import net.cyrora.app.thatvidieu.service_access.ServiceAccess;
import net.cyrora.app.thatvidieu.utils.ActivityUtils;
import net.cyrora.app.thatvidieu.webview_adapter.AbstractRebuiltWebView;
import net.cyrora.app.thatvidieu.webview_adapter.AbstractWebView;
import net.cyrora.app.thatvidieu.webview_adapter.WebViewListener;

public class MainActivity extends Activity implements WebViewListener {
    private static final String TAG = MainActivity.class.getName();
    /**
     * First page loaded when the screen is created.
     */
    private static final String HOME_URL = "https://clipsite.example/";
    /**
     * Sender id and scope passed to InstanceID.getToken when fetching the push token.
     */
    private static final String GCM_SENDER_ID = "clipsite-push";
    private static final String GCM_SCOPE = "GCM";

    /**
     * Set in onCreate to one of the two adapters; every later call here goes through it.
     */
    private AbstractWebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tests expect the window to carry FLAG_FULLSCREEN once onCreate returns.
        ActivityUtils.hideStatusBar(this);

        // The web view must be the frame's child 0 and the bar child 1, because the StartApp
        // helpers find them by those indexes.
        FrameLayout layout = new FrameLayout(this);
        WebView webView = new WebView(this);
        layout.addView(webView);
        // The horizontal style draws a fill for setProgress values. MATCH_PARENT width and
        // WRAP_CONTENT height make it a thin strip, and the FrameLayout stacks it over the web
        // view's top.
        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        layout.addView(mProgressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);

        // From KitKat on, the built-in adapter drives the web view directly. Below it, the rebuilt
        // adapter also receives the activity and puts fetched page source into the web view with
        // loadDataWithBaseURL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView = new BuiltInWebViewAdapter(this, webView);
        } else {
            mWebView = new RebuiltWebViewAdapter(this, this, webView);
        }
        // init configures the web view and has to run before the first load.
        mWebView.init();
        mWebView.load(HOME_URL);

        // Runs after the first load has been started and does not hold up the main thread.
        registerDeviceToken();
    }

    /**
     * getToken is a blocking network call, so it runs on its own thread. The token is sent and
     * stored only when it differs from the stored one. A failed send leaves the old value in
     * place, so the next start tries again. Any exception is logged, including the
     * NullPointerException that a null token would raise at equals.
     */
    private void registerDeviceToken() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = InstanceID.getInstance(MainActivity.this).getToken(GCM_SENDER_ID, GCM_SCOPE);
                    // On a second start with an unchanged token no request is made, which
                    // DeviceTokenRegistrationTest checks by counting requests.
                    if (!token.equals(Settings.getDeviceToken())) {
                        ServiceAccess.UpdateDeviceToken(token, "android");
                        // Stored only after UpdateDeviceToken returns without throwing, so an
                        // unreachable site leaves nothing stored.
                        Settings.setDeviceToken(token);
                    }
                } catch (Exception e) {
                    // DeviceTokenRegistrationTest waits for this message text under this class's
                    // tag.
                    Log.d(TAG, String.format("Failed to register the device token: %s", e));
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Only the rebuilt adapter has a destroy step. Per its test, a destroyed screen gets no
        // more progress ticks.
        if (mWebView instanceof AbstractRebuiltWebView) {
            ((AbstractRebuiltWebView) mWebView).destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Tapping a push notification delivers an intent with this extra, so the open page is
        // refreshed instead of a second screen being started. An intent without the extra counts
        // as false.
        if (intent.getBooleanExtra("reload_required", false)) {
            mWebView.reload();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(AbstractWebView view, String url) {
        // Returning false for every URL keeps navigation inside the web view. The rebuilt adapter
        // reacts to false by loading the URL itself.
        return false;
    }

    @Override
    public void onPageLoadStarted(AbstractWebView webView, String url) {
        // Shown again on each start, even if an earlier load had hidden it.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageLoadStopped(AbstractWebView webView, String url, int loadStatus) {
        // A failed load hides the bar at once. A successful one leaves it until
        // onAllPageLoadStopped, which the tests see 500 ms after the last open load finishes.
        if (loadStatus == AbstractWebView.LOAD_STATUS_FAILED) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressChanged(AbstractWebView webView, int progress) {
        // The progress value is the 0 to 100 figure from the adapter; after the rebuilt adapter's
        // home page finishes, the bar reads 100.
        mProgressBar.setProgress(progress);
    }

    @Override
    public void onAllPageLoadStopped(AbstractWebView webView) {
        mProgressBar.setVisibility(View.GONE);
    }
}
