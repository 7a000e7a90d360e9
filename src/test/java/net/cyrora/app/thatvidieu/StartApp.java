/*
 * Its one test starts MainActivity and prints the URL given to the web view, the adapter's simple
 * name, the full-screen state and the bar's visibility and progress. The static helpers below are
 * shared by the other tests to find MainActivity's views and window state.
 */
package net.cyrora.app.thatvidieu;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, as Android starts a launcher activity, and prints what the screen holds.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = webView(activity);
        ProgressBar bar = progressBar(activity);
        System.out.println(String.format("web view given: %s", shadowOf(webView).getLastLoadedUrl()));
        System.out.println(String.format("adapter: %s",
                shadowOf(webView).getWebViewClient().getClass().getEnclosingClass().getSimpleName()));
        System.out.println(String.format("full screen: %s", isFullScreen(activity)));
        System.out.println(String.format("progress bar: %s, %d%%",
                bar.getVisibility() == View.VISIBLE ? "shown" : "hidden", bar.getProgress()));
    }

    static WebView webView(MainActivity activity) {
        // Child 0 is the web view and child 1 the bar, matching the order onCreate adds them.
        return (WebView) content(activity).getChildAt(0);
    }

    static ProgressBar progressBar(MainActivity activity) {
        return (ProgressBar) content(activity).getChildAt(1);
    }

    static boolean isFullScreen(MainActivity activity) {
        // True when the window's attribute flags include the FLAG_FULLSCREEN bit.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    private static ViewGroup content(MainActivity activity) {
        // android.R.id.content holds the view given to setContentView as its child 0, here
        // MainActivity's FrameLayout.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
