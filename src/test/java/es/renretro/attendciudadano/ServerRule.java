package es.renretro.attendciudadano;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Starts the stand-in server of stubs/server on the port that ws_base_url names, fresh from its data
 * files for each test, and waits for the app's background tasks. With -Dserver=external the tests use
 * the server already started by hand instead (the README's start).
 */
public class ServerRule extends ExternalResource {

    public static final String USER = "vecino@example.org";
    public static final String PASSWORD = "secreto1";

    private final StubServer mServer = new StubServer(8089, new File("stubs/server/data"));
    private final boolean mExternal = "external".equals(System.getProperty("server"));

    @Override
    protected void before() throws Throwable {
        if (!mExternal) {
            mServer.start();
        }
    }

    @Override
    protected void after() {
        mServer.stop();
    }

    /** Logs the seed user in as LoginTask does: the session cookie and the user's settings. */
    public static AttendApplication login() {
        AttendApplication app = (AttendApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.getManagerLocator().getUserManager().authorize(USER, PASSWORD));
        app.loadApplicationSettings();
        return app;
    }

    public void stop() {
        mServer.stop();
    }

    /**
     * Runs the main looper, and the clock with it, until the condition holds (AsyncTasks run for real
     * in the background; Picasso hands pictures on after a delay).
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
