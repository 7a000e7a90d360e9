/*
 * Answers test HTTP requests from an HttpServer on a free loopback port. Every HttpRequest
 * connection is redirected there, keeping only the path and query of the requested URL. Tests
 * register answers with serve, read the recorded request lines in mRequests, and call close in
 * teardown to stop the server and drop the redirect. The idle helpers poll a condition while
 * running the Robolectric main looper, because results fetched on other threads are delivered
 * there.
 */
package net.cyrora.app.thatvidieu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.github.kevinsawicki.http.HttpRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLog;

/**
 * The site clipsite.example, served from 127.0.0.1 for the tests: every HttpRequest is sent here,
 * with its URL's path and query.
 */
class LocalSite {
    /**
     * Handler threads add to this list while the test thread reads it, hence the synchronized
     * list. Entries are path plus query, for example /token?device_token=...&device_type=android.
     */
    final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer mServer;

    LocalSite() throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets one handler wait on its latch while other paths are still answered,
        // which the cancelling test needs for /fast while /slow is held.
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
        final int port = mServer.getAddress().getPort();
        HttpRequest.setConnectionFactory(new HttpRequest.ConnectionFactory() {
            @Override
            public HttpURLConnection create(URL url) throws IOException {
                // getFile is the path plus query. The scheme and host are replaced, so an https
                // URL is fetched as plain http from this server.
                return (HttpURLConnection) new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
            }

            @Override
            public HttpURLConnection create(URL url, Proxy proxy) throws IOException {
                // The proxy is ignored and the connection goes to the same local address.
                return create(url);
            }
        });
    }

    /** Answers path with status and body, once release (when given) is counted down. */
    void serve(String path, final int status, final String body, final CountDownLatch release) {
        // HttpServer matches contexts by longest path prefix, so "/" also answers paths without a
        // context of their own, and registering the same path twice throws.
        mServer.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Recorded before any wait, so a held request is already visible to the test.
                mRequests.add(exchange.getRequestURI().toString());
                try {
                    if (release != null) {
                        // Waits at most 10 seconds; after a timeout the answer is sent anyway.
                        release.await(10, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                byte[] bytes = body.getBytes("UTF-8");
                // A length of -1 tells HttpExchange there is no body; 0 would mean a chunked body.
                exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
    }

    /** Stops answering: connections are refused from then on. */
    void stop() {
        mServer.stop(0);
    }

    static void close(LocalSite site) {
        site.stop();
        // Clearing the factory keeps the redirect from reaching later tests.
        HttpRequest.setConnectionFactory(null);
    }

    /** Runs the main looper until tag has logged a message holding text. */
    static void idleUntilLogged(final String tag, final String text) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only messages logged under the given tag are searched.
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                    if (item.msg.contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Runs the main looper until condition holds, as answers arrive there from other threads. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any wait, so one that already holds returns at once.
        // Otherwise the loop gives up after 10 seconds of wall time.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Sleeping gives server and worker threads time to run; idle then runs whatever they
            // posted to the main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
