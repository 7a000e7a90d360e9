package net.cyrora.app.thatvidieu.webview_adapter;

public interface WebViewListener {

    public boolean shouldOverrideUrlLoading(final AbstractWebView view, final String url);

    /**
     * Callback for page load started
     */
    void onPageLoadStarted(AbstractWebView webView, String url);

    /**
     * Callback for page load stopped
     *
     * @param loadStatus       one of the AbstractWebView.LOAD_STATUS_* values.
     */
    void onPageLoadStopped(AbstractWebView webView, String url, int loadStatus);


    /**
     * progress is a percentage. AbstractRebuiltWebView sends 0 to 90 while loading, then 100.
     */
    void onProgressChanged(AbstractWebView webView, int progress);

    /**
     * Sent by AbstractRebuiltWebView right after the FINISHED status.
     */
    void onAllPageLoadStopped(AbstractWebView webView);
}
