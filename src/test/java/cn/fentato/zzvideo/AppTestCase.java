package cn.fentato.zzvideo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.fentato.zzvideo.server.ZzvideoServer;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app under Robolectric against the backend replacement (stubs/server), fresh from its seed for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final ZzvideoServer SERVER = new ZzvideoServer(0);

    static {
        SERVER.start();
        System.setProperty("zzvideo.server", "http://127.0.0.1:" + SERVER.port() + "/");
    }

    @Before
    public void resetServer() {
        SERVER.reset();
    }

    /** Runs the main looper until the condition holds (answers from the server arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
