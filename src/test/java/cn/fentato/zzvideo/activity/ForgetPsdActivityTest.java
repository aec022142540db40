/*
 * Drives the password-reset screen end to end against the local server: a user is registered, the
 * screen asks for a verification code, a mismatched confirmation is refused on the spot, and a
 * matching one resets the password so a login with it succeeds. The tap helper sends real touch
 * events and then drains the main looper, because a click raised from a touch is posted rather
 * than run at once.
 */
package cn.fentato.zzvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.fentato.zzvideo.AppTestCase;
import cn.fentato.zzvideo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ForgetPsdActivityTest extends AppTestCase {

    @Test
    public void aTapGetsTheCodeAndTheCodeWithMatchingPasswordsChangesThePassword() throws Exception {
        register("13800000007", "小明", "old123");
        // Before the screen is used, the server already accepts a direct reset request for this
        // user and answers with code "0".
        assertTrue(post("forget_psd", "uname", "13800000007", "newpwd", "new456").contains("\"code\":\"0\""));
        ForgetPsdActivity activity = Robolectric.buildActivity(ForgetPsdActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_phone)).setText("13800000007");
        tap(activity.findViewById(R.id.get_code));
        // Once the send toast shows, the activity's private statusMsg field holds the code, which
        // the next line reads by reflection and types in.
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) activity.findViewById(R.id.edit_code)).setText(ReflectionHelpers.<String>getField(activity, "statusMsg"));
        ((EditText) activity.findViewById(R.id.edit_pwd)).setText("new456");
        ((EditText) activity.findViewById(R.id.edit_re_pwd)).setText("new789");
        tap(activity.findViewById(R.id.btn_replace));
        // This is asserted without any wait, so the mismatch check runs inside the click itself,
        // before any request is made.
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edit_re_pwd)).setText("new456");
        tap(activity.findViewById(R.id.btn_replace));
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
        // The server's login answer must carry code "1" for the new password.
        assertTrue(post("login", "uname", "13800000007", "pwd", "new456").contains("\"code\":\"1\""));
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (1,1) make a tap inside the view, and idling the main
        // looper then runs the click that the view posts on the up event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
