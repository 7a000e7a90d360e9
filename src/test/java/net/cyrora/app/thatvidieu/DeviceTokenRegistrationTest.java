/*
 * Starts MainActivity against LocalSite to check the push token is sent once and kept. A second
 * start with the same token must make no request, and an unreachable site must leave nothing
 * stored. The /token path answers 200 with an empty body.
 */
package net.cyrora.app.thatvidieu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.Callable;

import net.cyrora.app.thatvidieu.helpers.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTokenRegistrationTest {
    private LocalSite mSite;

    @Before
    public void setUp() throws Exception {
        mSite = new LocalSite();
        mSite.serve("/token", 200, "", null);
    }

    @After
    public void tearDown() {
        LocalSite.close(mSite);
    }

    @Test
    public void startSendsTheTokenOnceAndKeepsIt() throws Exception {
        // The token is fetched on another thread, so the test polls until Settings holds one.
        Robolectric.buildActivity(MainActivity.class).setup();
        LocalSite.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Settings.getDeviceToken() != null;
            }
        });
        // The request line LocalSite records: path and query, with the token and the type
        // "android".
        String request = "/token?device_token=" + Settings.getDeviceToken() + "&device_type=android";
        assertEquals(1, mSite.mRequests.size());
        assertEquals(request, mSite.mRequests.get(0));

        Robolectric.buildActivity(MainActivity.class).setup();
        // The sleep gives the second start's thread time to run. A count still at 1 shows the
        // stored token matched and no request went out.
        Thread.sleep(1000);
        assertEquals(1, mSite.mRequests.size());
    }

    @Test
    public void anUnreachableSiteLeavesNoTokenStored() throws Exception {
        // The server is stopped before start, so the send fails and the test waits for the logged
        // failure.
        mSite.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        LocalSite.idleUntilLogged(MainActivity.class.getName(), "Failed to register the device token");
        assertNull(Settings.getDeviceToken());
    }
}
