/*
 * Drives a platform WebView through AbstractRebuiltWebView, whose onPageSourceLoaded hands this
 * class a page's URL and source, which the web view is then given as data. The inner client keeps
 * the web view from navigating on its own. Each followed link goes back through the listener and
 * then the base class's load, and each finished page is reported to the base class. Settings and
 * script calls reuse BuiltInWebViewAdapter's static helpers.
 */
package net.cyrora.app.thatvidieu;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import net.cyrora.app.thatvidieu.webview_adapter.AbstractRebuiltWebView;
import net.cyrora.app.thatvidieu.webview_adapter.WebViewListener;

public class RebuiltWebViewAdapter extends AbstractRebuiltWebView {
    private WebView mWebView;

    public RebuiltWebViewAdapter(@NonNull WebViewListener listener, @NonNull Activity activity, @NonNull WebView webview) {
        super(listener, activity, RebuiltWebViewAdapter.class.getSimpleName());

        mWebView = webview;

        // Installed in the constructor so link clicks are caught even before init or the first
        // load.
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void init() {
        BuiltInWebViewAdapter.initWebView(mWebView);
    }

    @Override
    public void executeJavascript(String script) {
        BuiltInWebViewAdapter.executeJavascript(mWebView, script);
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
    protected void onPageSourceLoaded(String url, String pageSource) {
        // A null source becomes an empty page. The URL is used as both base and history URL, so
        // relative links in the source resolve against the page's own address.
        mWebView.loadDataWithBaseURL(url, pageSource == null ? "" : pageSource, "text/html", "UTF-8", url);
    }

    private class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always returns true, so the web view never fetches a link itself. Unless the
            // listener claims the URL, load(url) fetches its source the same way as the first
            // page.
            if (!mListener.shouldOverrideUrlLoading(RebuiltWebViewAdapter.this, url)) {
                load(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Tells the base class the page is done; per the tests, the progress then reaches 100
            // and the bar is hidden 500 ms later.
            onPageSourceLoadFinished(url);
        }
    }
}
