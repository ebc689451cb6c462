/*
 * Holds steps that several test classes share: a stub server started on a fixed port, the
 * content-provider setup for Facebook's SDK, and a polling wait that keeps the main looper running
 * while background work finishes.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;

import java.net.BindException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Shared steps of the tests: the host's part and the stub server. */
public final class TestSupport {
    public static final int PORT = 8787;

    /**
     * Starts the stub server on the app's configured port, serving stubs/server/content; when one
     * was started by hand there (README), that one serves.
     */
    public static AutoCloseable startServer() throws Exception {
        try {
            // The returned closer is the server's stop method; binding fails with BindException
            // when the port is already in use.
            return new StubServer(PORT, Paths.get("stubs/server/content"))::stop;
        } catch (BindException e) {
            // A no-op closer, so the tests' close calls leave the server already on the port
            // running.
            return () -> { };
        }
    }

    /** Does the host's part for Facebook's SDK: runs its init provider. */
    public static void initFacebook() {
        Robolectric.setupContentProvider(FacebookInitProvider.class,
                "com.privolor.keyboard.theme.diamondanimatedkeyboard.FacebookInitProvider");
    }

    /** Runs the main looper until the condition holds, for work that comes back from another thread. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds in all; each round idles the main looper
        // so callbacks posted back to it run.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
