/*
 * Exercises RebuiltWebViewAdapter against LocalSite, where page source is fetched over HTTP and
 * must reach the web view through loadDataWithBaseURL. The tests cover MainActivity choosing this
 * adapter when SDK_INT is forced below KitKat, and the progress ticks ending when the screen is
 * destroyed or a load fails or is stopped. They also cover a newer load cancelling an older one
 * and reload fetching the last URL again. SDK_INT is a static field changed by reflection, so
 * tearDown restores the value captured when the test object was built.
 */
package net.cyrora.app.thatvidieu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import net.cyrora.app.thatvidieu.webview_adapter.AbstractRebuiltWebView;
import net.cyrora.app.thatvidieu.webview_adapter.AbstractWebView;

@RunWith(RobolectricTestRunner.class)
public class RebuiltWebViewAdapterTest {
    private static final String HOME_URL = "https://clipsite.example/";
    private static final String SLOW_URL = "https://clipsite.example/slow";
    private static final String FAST_URL = "https://clipsite.example/fast";

    /**
     * Captured before any test changes SDK_INT.
     */
    private final int mSdkInt = Build.VERSION.SDK_INT;
    private LocalSite mSite;
    private final RecordingListener mListener = new RecordingListener();
    private WebView mWebView;
    private RebuiltWebViewAdapter mAdapter;

    @Before
    public void setUp() throws Exception {
        mSite = new LocalSite();
        // A plain started Activity hosts the adapter, so only mListener hears this adapter's
        // events.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mWebView = new WebView(activity);
        mAdapter = new RebuiltWebViewAdapter(mListener, activity, mWebView);
    }

    @After
    public void tearDown() {
        // Puts the real platform level back for the tests that run after this one.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", mSdkInt);
        LocalSite.close(mSite);
    }

    @Test
    public void oldDeviceLoadsTheHomePageSourceIntoTheEngine() throws Exception {
        mSite.serve("/", 200, "<p>home</p>", null);
        // JELLY_BEAN_MR2 is below KITKAT, so onCreate picks RebuiltWebViewAdapter.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = StartApp.webView(activity);
        ProgressBar bar = StartApp.progressBar(activity);
        // The source arrives from another thread, so loadedData polls until the web view has been
        // given data.
        ShadowWebView.LoadDataWithBaseURL data = loadedData(webView);
        assertEquals(HOME_URL, data.baseUrl);
        // The body served for "/" reaches the engine unchanged.
        assertEquals("<p>home</p>", data.data);

        // The finish is fed by hand. After the 500 ms wait the bar must read 100 and be hidden.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, HOME_URL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(100, bar.getProgress());
        assertEquals(View.GONE, bar.getVisibility());
        // The private adapter field is read by reflection to check that getUrl reports the loaded
        // page.
        AbstractWebView adapter = ReflectionHelpers.getField(activity, "mWebView");
        assertEquals(HOME_URL, adapter.getUrl());
    }

    @Test
    public void aClosedScreenStopsTheProgressTimer() throws Exception {
        // The latch holds the home page's answer, so the load is still running when the screen is
        // destroyed.
        CountDownLatch release = new CountDownLatch(1);
        mSite.serve("/", 200, "<p>home</p>", release);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ProgressBar bar = StartApp.progressBar(controller.get());
        controller.pause().stop().destroy();
        // After sleeping and running main looper tasks, progress still 0 shows no tick reached the
        // bar once the screen was destroyed.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bar.getProgress());
        // Releasing the held request lets the server thread finish.
        release.countDown();
    }

    @Test
    public void aFailedOrStoppedLoadEndsItsProgress() throws Exception {
        // A 404 answer counts as a failed load, so the test waits for its failed stop.
        mSite.serve("/missing", 404, "not found", null);
        mAdapter.load("https://clipsite.example/missing");
        idleUntilFailed("https://clipsite.example/missing");
        assertNoProgressTicks();

        // This latch is never counted down, so LocalSite holds the request; stopLoading ends the
        // load before any answer arrives.
        mSite.serve("/slow", 200, "slow", new CountDownLatch(1));
        mAdapter.load(SLOW_URL);
        mAdapter.stopLoading();
        assertNoProgressTicks();

        // With the server stopped, the connection is refused and the load fails.
        mSite.stop();
        mAdapter.load(HOME_URL);
        idleUntilFailed(HOME_URL);
        assertNoProgressTicks();
    }

    private void idleUntilFailed(final String url) throws Exception {
        LocalSite.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mListener.mEvents.contains("stopped " + url + " " + AbstractWebView.LOAD_STATUS_FAILED);
            }
        });
    }

    /** A load that has ended, whatever its end, no longer moves the progress on. */
    private void assertNoProgressTicks() throws Exception {
        // -1 is a marker: any progress report during the wait overwrites it.
        mListener.mProgress = -1;
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, mListener.mProgress);
    }

    @Test
    public void aNewerLoadCancelsTheOlderOne() throws Exception {
        // Only the slow answer is held, so the first load is still open when the second one
        // starts.
        CountDownLatch release = new CountDownLatch(1);
        mSite.serve("/slow", 200, "slow", release);
        mSite.serve("/fast", 200, "fast", null);
        mAdapter.load(SLOW_URL);
        mAdapter.load(FAST_URL);
        // Checked without idling, so the older load's cancelled stop is reported during the second
        // load call.
        assertTrue(mListener.mEvents.contains("stopped " + SLOW_URL + " " + AbstractWebView.LOAD_STATUS_CANCELLED));
        assertEquals(FAST_URL, loadedData(mWebView).baseUrl);

        // Once the slow answer is released, its fetch ends with a logged interruption. The web
        // view still holds the fast page, so the late answer is dropped.
        release.countDown();
        LocalSite.idleUntilLogged(AbstractRebuiltWebView.class.getName(), "Loading to " + SLOW_URL + " was interrupted");
        assertEquals(FAST_URL, shadowOf(mWebView).getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void reloadLoadsTheLastUrlAgain() throws Exception {
        mSite.serve("/", 200, "<p>home</p>", null);
        mAdapter.load(HOME_URL);
        // Waits for the first load to reach the web view, so reload has a URL to repeat.
        loadedData(mWebView);
        mAdapter.reload();
        LocalSite.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two requests for "/" mean reload fetched the same URL again.
                return Collections.frequency(mSite.mRequests, "/") == 2;
            }
        });
    }

    /**
     * Polls, while running the main looper, until the web view has received loadDataWithBaseURL.
     */
    private static ShadowWebView.LoadDataWithBaseURL loadedData(final WebView webView) throws Exception {
        LocalSite.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(webView).getLastLoadDataWithBaseURL() != null;
            }
        });
        return shadowOf(webView).getLastLoadDataWithBaseURL();
    }
}
