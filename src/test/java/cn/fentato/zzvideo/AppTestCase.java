package cn.fentato.zzvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.fentato.zzvideo.db.UserHelper;
import cn.fentato.zzvideo.server.ZzvideoServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app under Robolectric against the backend replacement (stubs/server), fresh from its seed for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Port 0 lets the system choose a free port. One server serves every test in the JVM.
     */
    protected static final ZzvideoServer SERVER = new ZzvideoServer(0);

    static {
        // The server is started and its address published in a static block, before any app class
        // reads the properties. WX_BASE, for one, reads its property once, at class init.
        SERVER.start();
        System.setProperty("zzvideo.server", "http://127.0.0.1:" + SERVER.port() + "/");
        // The WeChat API calls go to the same server, so the whole WeChat sign-in chain runs
        // locally.
        System.setProperty("zzvideo.wxapi", "http://127.0.0.1:" + SERVER.port() + "/");
    }

    @Before
    public void resetServer() {
        SERVER.reset();
    }

    /**
     * Destroys the screens the test left open, as the system would: ProjectFragment's countdown thread stops
     * only then, and a late redraw of a screen left on the window breaks the next test's start.
     */
    @After
    public void destroyScreens() {
        // Every stage before destroyed is walked, so paused and stopped screens are destroyed too.
        for (Stage stage : new Stage[]{Stage.CREATED, Stage.STARTED, Stage.RESUMED, Stage.PAUSED, Stage.STOPPED}) {
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                // removeViewImmediate throws for a view that is not attached, hence the check.
                if (activity.getWindow().getDecorView().isAttachedToWindow()) {
                    activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
                }
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
            }
        }
    }

    /** Runs the main looper until the condition holds (answers from the server arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 20 ms is about ten seconds of sleep before the wait fails.
        for (int i = 0; i < 500; i++) {
            // Idling first lets callbacks already posted to the main thread run before the
            // condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    /** Posts a form to a route of the backend replacement, as another client would, and answers its body. */
    protected static String post(String route, String... namesAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Arguments alternate name and value, and an odd count throws. Only values are
        // URL-encoded, so names must be plain.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + SERVER.port() + "/" + route)
                .openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return body.toString("UTF-8");
    }

    /** Registers a user with the code the backend sends to its phone. */
    protected static void register(String phone, String nickname, String password) throws Exception {
        // The backend replacement returns the SMS code in statusMsg, so no phone is needed.
        String code = new JSONObject(post("get_code", "tel", phone)).getString("statusMsg");
        post("register", "uname", nickname, "phone", phone, "pwd", password, "openid", "", "pic", "head.png",
                "code", code);
    }

    /** A registered user, stored on the device as LoginActivity stores a successful login. */
    protected static void signIn(String phone, String nickname, String password) throws Exception {
        register(phone, nickname, password);
        // The same name and version as the app's helper. _id 1 is the single stored login.
        SQLiteDatabase write = new UserHelper(RuntimeEnvironment.getApplication(), "user", null, 1).getWritableDatabase();
        write.execSQL("insert into user(_id,name,psd) values(?,?,?)", new Object[]{1, phone, password});
    }

    /** The activity that from started next, which must be target. */
    protected static Intent started(Activity from, Class<?> target) {
        // This is null when nothing was started, which fails on getComponent before the assertion.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), started.getComponent().getClassName());
        return started;
    }

    protected static void click(ListView list, int position) {
        // The row view comes from the adapter, so rows that are not laid out can still be clicked.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** What the player stand-in shows: "title\npath". */
    protected static String playerText(Activity player) {
        return ((TextView) ((ViewGroup) player.findViewById(R.id.player_view)).getChildAt(0)).getText().toString();
    }
}
