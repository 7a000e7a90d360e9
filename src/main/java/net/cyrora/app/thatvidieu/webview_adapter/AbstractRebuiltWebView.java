/*
 * Fetches page source itself over HTTP on a background thread and hands the body to a subclass
 * through onPageSourceLoaded, reporting load events to the listener as it goes. load records the
 * navigating URL and the request time, then the worker thread posts its result back to the UI
 * thread, where it is acted on only if its URL still equals mNavigatingUrl. A 500 ms timer
 * estimates progress from the elapsed time against the last measured load duration. The subclass
 * calls onPageSourceLoadFinished once it has shown the source, which reports completion, and
 * destroy stops the timer.
 */
package net.cyrora.app.thatvidieu.webview_adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;

public abstract class AbstractRebuiltWebView extends AbstractWebView {

    private static final String TAG = AbstractRebuiltWebView.class.getName();

    private Timer mProgressTimer;

    /**
     * URL of the request in flight, null when idle; background results compare against it, so
     * replacing or clearing it makes a pending response be ignored.
     */
    private volatile String mNavigatingUrl = null;

    /**
     * Last URL passed to load other than a blank page; reload replays it.
     */
    private volatile String mLastLoadedUrl = null;

    /**
     * URL the subclass last reported finished, so getUrl keeps returning the previous page while a
     * new load is in flight.
     */
    private volatile String mLastFinishedUrl = null;

    /**
     * Pages whose source was handed to the subclass but not yet confirmed finished; a finish call
     * while it is zero reports nothing.
     */
    private volatile AtomicInteger mPageSourceLoadCounter = new AtomicInteger(0);

    /**
     * Start time in milliseconds of the current request, or -1 when none; the timer reports
     * progress only while it is set.
     */
    private volatile long mLastRequestTimestamp = -1L;

    /**
     * Progress denominator: starts at 10 seconds and is replaced by each measured load time.
     */
    private long mPredictedLoadDuration = 10000;

    protected String mWebViewName;

    Activity mActivity;

    public AbstractRebuiltWebView(@NonNull WebViewListener listener, @NonNull final Activity activity, @NonNull String webViewName) {
        super(listener);

        mActivity = activity;
        mWebViewName = webViewName;

        mProgressTimer = new Timer();
        // The timer runs on its own thread, so each tick posts the listener call to the UI thread.
        mProgressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mLastRequestTimestamp != -1) {
                    final long currentTimestamp = DateTime.now().getMillis();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For example, 3000 ms into a request with a 10000 ms prediction gives
                            // 30; at 9500 ms the ratio 0.95 is capped to 0.9, so progress stays at
                            // 90 until completion reports 100.
                            long currentDuration = currentTimestamp - mLastRequestTimestamp;
                            double progress = (double) currentDuration / mPredictedLoadDuration;
                            if (progress > 0.9) {
                                progress = 0.9;
                            }
                            mListener.onProgressChanged(AbstractRebuiltWebView.this, (int) (100 * progress));
                        }
                    });
                }
            }
        }, 500, 500);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Cancels the timer also when the object is collected without destroy having been called.
        mProgressTimer.cancel();
    }

    public final void destroy() {
        mProgressTimer.cancel();
    }

    @Override
    public final void goBack() {
        // Do nothing
    }

    @Override
    public final void reload() {
        // Before any load this passes null, which takes the blank-page branch of load.
        load(mLastLoadedUrl);
    }

    @Override
    public final String getUrl() {
        return mLastFinishedUrl;
    }

    @Override
    public final void stopLoading() {
        // Captured before clearing so the listener still receives the URL; it is null if nothing
        // was in flight.
        String navigatingUrl = mNavigatingUrl;
        mNavigatingUrl = null;
        mLastRequestTimestamp = -1;

        mListener.onPageLoadStopped(this, navigatingUrl, LOAD_STATUS_CANCELLED);
    }

    protected void onPageSourceLoadFinished(final String finishedUrl) {
        Log.d(TAG, String.format("[%s] onPageSourceLoadFinished(%s)", mWebViewName, finishedUrl));
        // Accepts a finish only for a source handed over by load's success branch.
        if (mPageSourceLoadCounter.get() > 0) {
            final long currentTimestamp = DateTime.now().getMillis();
            // The prediction is updated only from a positive elapsed time of a request that is
            // still timed.
            if (mLastRequestTimestamp > 0 && currentTimestamp - mLastRequestTimestamp > 0) {
                mPredictedLoadDuration = currentTimestamp - mLastRequestTimestamp;
            }
            mLastRequestTimestamp = -1;
            mLastFinishedUrl = finishedUrl;
            mPageSourceLoadCounter.decrementAndGet();
            // new Handler() uses the Looper of the calling thread, so this must be called from a
            // thread that has one, such as the UI thread; the listener then hears 100, FINISHED
            // and all-stopped 500 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListener.onProgressChanged(AbstractRebuiltWebView.this, 100);
                    mListener.onPageLoadStopped(AbstractRebuiltWebView.this, finishedUrl, LOAD_STATUS_FINISHED);
                    mListener.onAllPageLoadStopped(AbstractRebuiltWebView.this);
                    Log.d(TAG, String.format("[%s] Finished loading page source %S", mWebViewName, finishedUrl));
                }
            }, 500);
        }
    }

    @Override
    public synchronized final void load(@NonNull final String url) {
        Log.d(TAG, String.format("[%s] load(%s)", mWebViewName, url));

        // No url or a blank page: hand an empty page source to the engine directly.
        if (url == null || url.equals("about:blank")) {
            // This path fires no start or stop events and leaves mLastLoadedUrl unchanged.
            onPageSourceLoaded(null, null);
            return;
        }

        mLastLoadedUrl = url;

        // A newer load supersedes the one in flight, which is reported as cancelled.
        if (mNavigatingUrl != null) {
            Log.d(TAG, String.format("[%s] Interrupt current loading to: %s", mWebViewName, mNavigatingUrl));
            mListener.onPageLoadStopped(this, mNavigatingUrl, LOAD_STATUS_CANCELLED); // The loading to current one was cancelled.
            mNavigatingUrl = null;
        }
        mNavigatingUrl = url;
        mListener.onPageLoadStarted(this, mNavigatingUrl);

        // Local copy captured by the worker so its result can be matched against the current
        // mNavigatingUrl later.
        final String navigatingUrl = mNavigatingUrl;
        // Restarts the progress clock; a redirect that calls load again resets it too.
        mLastRequestTimestamp = DateTime.now().getMillis();
        mListener.onProgressChanged(this, 0);

        // The request runs off the UI thread; every state change happens back on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, String.format("[%s] Start loading", mWebViewName));
                    final HttpRequest request = HttpRequest.get(navigatingUrl);
                    final int responseCode = request.code();
                    final String responseBody = request.body();
                    final String redirectedUrl = request.header("Location");

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, String.format("[%s] Finished loading with status: %d", mWebViewName, responseCode));
                            // Stale if load was called again or stopLoading ran meanwhile.
                            if (navigatingUrl.equals(mNavigatingUrl)) {
                                mNavigatingUrl = null;
                                if (responseCode >= 400) { // Loading failed
                                    mLastRequestTimestamp = -1;
                                    mListener.onPageLoadStopped(AbstractRebuiltWebView.this, navigatingUrl, LOAD_STATUS_FAILED);
                                    Log.d(TAG, String.format("[%s] Failed to load %s", mWebViewName, navigatingUrl));
                                } else if (responseCode == 301) { // Redirected
                                    mListener.onPageLoadStopped(AbstractRebuiltWebView.this, navigatingUrl, LOAD_STATUS_REDIRECTED);
                                    if (redirectedUrl != null) {
                                        // Same thread, and the lock is reentrant, so the nested
                                        // synchronized load does not block.
                                        load(redirectedUrl);
                                        Log.d(TAG, String.format("[%s] Redirected from %s to %s", mWebViewName, navigatingUrl, redirectedUrl));
                                    } else {
                                        mLastRequestTimestamp = -1;
                                        Log.d(TAG, String.format("[%s] ERROR? Redirected from %s, but there is Location header", mWebViewName, navigatingUrl));
                                    }
                                } else { // Loading succeeded
                                    Log.d(TAG, String.format("[%s] Transfering page source to web engine for base url %s", mWebViewName, navigatingUrl));
                                    // Incremented before the hand-off so the subclass's finish
                                    // call is accepted.
                                    mPageSourceLoadCounter.incrementAndGet();
                                    onPageSourceLoaded(navigatingUrl, responseBody);
                                }
                            } else {
                                Log.d(TAG, String.format("[%s] Loading to %s was interrupted, ignore response.", mWebViewName, navigatingUrl));
                            }
                        }
                    });
                } catch (final Throwable e) {
                    e.printStackTrace();
                    Log.e(TAG, Log.getStackTraceString(e));
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (navigatingUrl.equals(mNavigatingUrl)) {
                                mListener.onPageLoadStopped(AbstractRebuiltWebView.this, navigatingUrl, LOAD_STATUS_FAILED);
                                mNavigatingUrl = null;
                                mLastRequestTimestamp = -1;
                                Log.d(TAG, String.format("[%s] Failed to load %s due to exception", mWebViewName, navigatingUrl));
                            } else {
                                Log.d(TAG, String.format("[%s] Faied to load %s due to exception, loading was interrupted, ignore response", mWebViewName, navigatingUrl));
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Receives the base URL and the response body, or null for both on a blank page;
     * implementations call onPageSourceLoadFinished when done.
     */
    protected abstract void onPageSourceLoaded(String url, String pageSource);
}
