/*
 * Keeps the running Application in a static field that onCreate sets, so getInstance returns null
 * until then.
 */
package net.cyrora.app.thatvidieu.environment;

import android.app.Application;

public class App extends Application {
    private static App sInstance;

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
