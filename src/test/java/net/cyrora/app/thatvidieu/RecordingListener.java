/*
 * Records each listener call as a string in mEvents, in arrival order, for tests to compare with
 * expected lists. Progress is kept only as the last value in mProgress, and mOverride sets the
 * answer to shouldOverrideUrlLoading.
 */
package net.cyrora.app.thatvidieu;

import java.util.ArrayList;
import java.util.List;

import net.cyrora.app.thatvidieu.webview_adapter.AbstractWebView;
import net.cyrora.app.thatvidieu.webview_adapter.WebViewListener;

/** A WebViewListener that writes down what it hears, progress apart. */
class RecordingListener implements WebViewListener {
    final List<String> mEvents = new ArrayList<String>();
    /**
     * -1 means no progress has been heard since it was last set; tests reset it to -1 before
     * waiting.
     */
    int mProgress = -1;
    /**
     * Left false, the adapter is told to handle each URL itself.
     */
    boolean mOverride = false;

    @Override
    public boolean shouldOverrideUrlLoading(AbstractWebView view, String url) {
        mEvents.add("override? " + url);
        return mOverride;
    }

    @Override
    public void onPageLoadStarted(AbstractWebView webView, String url) {
        mEvents.add("started " + url);
    }

    @Override
    public void onPageLoadStopped(AbstractWebView webView, String url, int loadStatus) {
        // Written as "stopped <url> <status>", the form the tests build when searching for a stop.
        mEvents.add("stopped " + url + " " + loadStatus);
    }

    @Override
    public void onProgressChanged(AbstractWebView webView, int progress) {
        mProgress = progress;
    }

    @Override
    public void onAllPageLoadStopped(AbstractWebView webView) {
        mEvents.add("all stopped");
    }
}
