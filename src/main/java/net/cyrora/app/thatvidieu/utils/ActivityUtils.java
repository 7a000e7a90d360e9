/*
 * Makes an activity full screen, with more steps on newer API levels.
 */
package net.cyrora.app.thatvidieu.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ActivityUtils {
    public static void hideStatusBar(Activity activity) {
        // Below API 16 only the full-screen window flag is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { // lower api
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {
            // requestWindowFeature must run before the content view is set, so callers use this
            // early in onCreate.
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // These flags let the layout extend under the status bar area while keeping its insets
            // stable.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Status bar colour exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }
}
