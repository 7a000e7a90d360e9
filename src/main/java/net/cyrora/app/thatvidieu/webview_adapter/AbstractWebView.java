/*
 * Base contract for a web view adapter: it keeps the listener that receives load events and
 * declares navigation, user-agent, script and init operations, with load outcomes reported through
 * the LOAD_STATUS codes.
 */
package net.cyrora.app.thatvidieu.webview_adapter;

public abstract class AbstractWebView {

    public static final int LOAD_STATUS_FINISHED = 0;
    public static final int LOAD_STATUS_FAILED = 1;
    public static final int LOAD_STATUS_CANCELLED = 2;
    public static final int LOAD_STATUS_REDIRECTED = 3;

    protected WebViewListener mListener;

    public AbstractWebView(WebViewListener listener) {
        mListener = listener;
    }

    public abstract String getUserAgent();

    public abstract void setUserAgent(String newUA);

    public abstract void load(String url);

    public abstract void stopLoading();

    public abstract void reload();

    public abstract void goBack();

    public abstract String getUrl();

    public abstract void executeJavascript(String script);

    public abstract void init();
}
