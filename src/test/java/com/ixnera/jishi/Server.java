package com.ixnera.jishi;

import android.os.Looper;

import backend.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stub server for a test, with the app pointed at it through api.server.
 */
public final class Server {
    private static StubServer server;

    private Server() {
    }

    public static synchronized StubServer get() {
        if (server == null) {
            server = StubServer.start();
        }
        System.setProperty("api.server", server.url());
        return server;
    }

    /**
     * Runs the main looper until the condition holds: OkHttp answers on its own threads and
     * delivers on the main one.
     */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
