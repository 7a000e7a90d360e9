/*
 * Wraps an Android WebView behind the AbstractWebView interface: calls such as load, reload and
 * script execution pass straight to it, and its client callbacks become events on the inherited
 * mListener. The inner WebViewClient keeps an error flag and a set of started URLs. Each finish
 * reports FINISHED or FAILED, and once the last tracked URL finishes it posts onAllPageLoadStopped
 * 500 ms later. about:blank is filtered out of every navigation callback. init must be called
 * separately to apply the settings.
 */
package net.cyrora.app.thatvidieu;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.HashSet;
import java.util.Set;

import net.cyrora.app.thatvidieu.webview_adapter.AbstractWebView;
import net.cyrora.app.thatvidieu.webview_adapter.WebViewListener;

public class BuiltInWebViewAdapter extends AbstractWebView {
    private static final String TAG = BuiltInWebViewAdapter.class.getName();
    private static final String BLANK_PAGE_URL = "about:blank";

    private WebView mWebView;
    private String mPreviousFinishedUrl = null;

    /**
     * Installs the adapter's own clients at once, replacing any already set on the WebView, so
     * events reach the listener even before init runs.
     */
    public BuiltInWebViewAdapter(@NonNull WebViewListener listener, @NonNull WebView webview) {
        super(listener);

        mWebView = webview;

        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void init() {
        initWebView(mWebView);
    }

    /**
     * Static so the same settings can be applied to a bare WebView. File and content access are
     * on, but from API 16 pages loaded from file URLs may not read other files or cross-origin
     * content.
     */
    static void initWebView(WebView webview) {
        webview.getSettings().setAllowContentAccess(true);
        webview.getSettings().setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webview.getSettings().setAllowFileAccessFromFileURLs(false);
            webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
    }

    @Override
    public void executeJavascript(String script) {
        executeJavascript(mWebView, script);
    }

    /**
     * evaluateJavascript exists only from API 19; older versions run the script as a javascript:
     * URL. The null callback discards any result.
     */
    static void executeJavascript(WebView webview, String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webview.evaluateJavascript(script, null);
        }
        else {
            webview.loadUrl("javascript:" + script);
        }
    }

    @Override
    public String getUserAgent() {
        return mWebView.getSettings().getUserAgentString();
    }

    @Override
    public void setUserAgent(String userAgent) {
        mWebView.getSettings().setUserAgentString(userAgent);
    }

    @Override
    public void load(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public void reload() {
        mWebView.reload();
    }

    @Override
    public String getUrl() {
        return mWebView.getUrl();
    }

    @Override
    public void stopLoading() {
        mWebView.stopLoading();
    }

    @Override
    public void goBack() {
        mWebView.goBack();
    }

    private class WebViewClient extends android.webkit.WebViewClient {
        /**
         * Set by either error callback and cleared at the next non-blank finish, so the load that
         * finishes next is reported as failed.
         */
        private boolean mReceivedError = false;
        /**
         * URLs whose start was seen but not their finish; a URL started twice is held once, so a
         * single finish clears it.
         */
        private Set<String> mNavigatingUrls = new HashSet<String>();

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean overridden = false;
            // about:blank never reaches the listener, and false lets the WebView load it itself.
            if (!url.equals(BLANK_PAGE_URL)) {
                Log.d(TAG, String.format("shouldOverrideUrlLoading for %s", url));
                overridden = mListener.shouldOverrideUrlLoading(BuiltInWebViewAdapter.this, url);
            }

            return overridden;
        }
        @Override
        public void onPageStarted(WebView webview, String url, Bitmap favicon) {
            if (!url.equals(BLANK_PAGE_URL)) {
                Log.d(TAG, String.format("onPageStarted for %s", url));
                mListener.onPageLoadStarted(BuiltInWebViewAdapter.this, url);
                mNavigatingUrls.add(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!url.equals(BLANK_PAGE_URL)) {
                int loadStatus = mReceivedError ? LOAD_STATUS_FAILED : LOAD_STATUS_FINISHED;
                Log.d(TAG, String.format("onPageFinished for %s, status: %s", url, (
                        (loadStatus == LOAD_STATUS_FINISHED) ? "FINISHED" : "FAILED")));
                // Cleared before notifying so an error counts against this finish only.
                mReceivedError = false;
                mListener.onPageLoadStopped(BuiltInWebViewAdapter.this, url, loadStatus);
                boolean isUrlExistedInNavigatingUrls = false;
                if (mNavigatingUrls.contains(url)) {
                    isUrlExistedInNavigatingUrls = true;
                    mNavigatingUrls.remove(url);
                }
                //only call all page load stop for the next of main load page.
                if ((mNavigatingUrls.size() == 0) && isUrlExistedInNavigatingUrls) {
                    // Example: A and B start; A finishes, leaving {B}, so nothing is posted; B
                    // finishes, the set empties and B was tracked, so the event is posted. A
                    // finish for a URL never started posts nothing. The Handler uses the Looper of
                    // the thread running this callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, String.format("on all page load stopped"));
                            mListener.onAllPageLoadStopped(BuiltInWebViewAdapter.this);
                        }
                    }, 500);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mReceivedError = true;
        }

        /**
         * API 23 overload; like the older one it only sets the flag, without looking at the
         * request or error.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            mReceivedError = true;
        }
    }

    private class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mListener.onProgressChanged(BuiltInWebViewAdapter.this, newProgress);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return null;
        }

        @Override
        public View getVideoLoadingProgressView() {
            return null;
        }
    }
}
