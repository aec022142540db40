/*
 * Drives the account screens against AppTestCase's local backend, which is reset before each test.
 * The tests cover password login, SMS-code registration, the "my" page, password and nickname
 * changes, and QQ and WeChat sign-in. Screens are built with Robolectric and clicked through their
 * views. waitFor spins the main looper until server answers arrive. Results are checked in three
 * places: the latest toast, the locally stored login (storedName), and the backend itself (post,
 * userInfo).
 */
package cn.fentato.zzvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import cn.fentato.zzvideo.AppTestCase;
import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.application.MyApp;
import cn.fentato.zzvideo.db.UserHelper;
import cn.fentato.zzvideo.fragment.MySelfFragment;
import cn.fentato.zzvideo.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AccountTest extends AppTestCase {
    /**
     * Used as the login name throughout. fromSettings also checks that settings passes this value
     * as "name".
     */
    private static final String PHONE = "13800000001";

    @Test
    public void loginWithRegisteredUserStoresItAndAnswersTheName() throws Exception {
        register(PHONE, "小明", "secret");
        LoginActivity activity = login(PHONE, "secret");
        // The answer arrives on another thread, so the test spins the looper until the success
        // toast appears.
        waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
        assertEquals(PHONE, storedName());
        // The result code and intent show LoginActivity handing the login name back to
        // MySelfFragment.
        assertEquals(MySelfFragment.RESULT_CODE, shadowOf(activity).getResultCode());
        assertEquals(PHONE, shadowOf(activity).getResultIntent().getStringExtra("userName"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        register(PHONE, "小明", "secret");
        // An empty password is refused on the spot, so the toast can be checked without waiting.
        login(PHONE, "");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        LoginActivity activity = login(PHONE, "wrong");
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong password the screen stays open and nothing is stored locally.
        assertFalse(activity.isFinishing());
        assertNull(storedName());
    }

    @Test
    public void registerWithTheSentCodeCreatesAUserThatCanLogIn() throws Exception {
        // Registering without an SMS code is refused, which shows the backend requires the code.
        assertEquals("0", new JSONObject(post("register", "uname", "小明", "phone", PHONE, "pwd", "secret")).getString("code"));
        RegisterActivity activity = registerForm();
        // The phone number is changed before the code is requested, so the code is sent to this
        // new number.
        setText(activity, R.id.reg_phone, "19900000001");
        setText(activity, R.id.edit_code, sentCode(activity));
        activity.findViewById(R.id.btn_register).performClick();
        waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
        // The new number logs in with "secret", the password registerForm filled in.
        assertEquals("1", new JSONObject(post("login", "uname", "19900000001", "pwd", "secret")).getString("code"));
    }

    @Test
    public void registerRefusesAWrongCode() throws Exception {
        RegisterActivity activity = registerForm();
        String code = sentCode(activity);
        // Uses any six-digit value other than the one sent: "111111" when the code is "000000",
        // otherwise "000000".
        setText(activity, R.id.edit_code, code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btn_register).performClick();
        // Runs the main looper once; the assertion right after expects the refusal to be shown
        // already.
        waitFor(() -> true);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The failed registration created no account for PHONE.
        assertEquals("0", new JSONObject(post("login", "uname", PHONE, "pwd", "secret")).getString("code"));
    }

    @Test
    public void myPageShowsTheLoggedInUsersNickname() throws Exception {
        signIn(PHONE, "小明", "secret");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.myself).performClick();
        TextView name = (TextView) activity.findViewById(R.id.myself_name);
        // signIn stored a login locally, and opening the "my" tab fills in the nickname registered
        // on the backend.
        waitFor(() -> "小明".equals(name.getText().toString()));
    }

    @Test
    public void changePasswordFromSettingsClearsTheLoginAndTakesTheNewPassword() throws Exception {
        signIn(PHONE, "小明", "secret");
        RePsdActivity activity = Robolectric.buildActivity(RePsdActivity.class, fromSettings(R.id.btn_replace_psd,
                RePsdActivity.class)).setup().get();
        setText(activity, R.id.psd, "newsecret");
        setText(activity, R.id.re_psd, "newsecret");
        activity.findViewById(R.id.btn_tijiao).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a password change the local login is cleared, and the backend accepts the new
        // password.
        assertNull(storedName());
        assertEquals("1", new JSONObject(post("login", "uname", PHONE, "pwd", "newsecret")).getString("code"));
    }

    @Test
    public void changeNicknameFromSettingsUpdatesTheServer() throws Exception {
        signIn(PHONE, "小明", "secret");
        ReplaceInfoActivity activity = Robolectric.buildActivity(ReplaceInfoActivity.class,
                fromSettings(R.id.btn_replace_info, ReplaceInfoActivity.class)).setup().get();
        setText(activity, R.id.edit_nickname, "大明");
        activity.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
        // The backend's "UserName" field now holds the new nickname.
        assertEquals("大明", userInfo(PHONE).getString("UserName"));
    }

    @Test
    public void changeNicknameRefusesAnEmptyName() throws Exception {
        signIn(PHONE, "小明", "secret");
        ReplaceInfoActivity activity = Robolectric.buildActivity(ReplaceInfoActivity.class,
                fromSettings(R.id.btn_replace_info, ReplaceInfoActivity.class)).setup().get();
        // Whitespace only, which the screen trims to empty.
        setText(activity, R.id.edit_nickname, "  ");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The refused change left the backend's nickname as it was.
        assertEquals("小明", userInfo(PHONE).getString("UserName"));
    }

    @Test
    public void qqLoginRegistersANewUserOnceThenLogsItIn() throws Exception {
        qqLogin();
        String openid = storedName();
        JSONObject user = userInfo(openid);
        // A new QQ user is named "QQ用户" plus the last four characters of its openid; an openid
        // ending "a1b2" gives "QQ用户a1b2".
        assertEquals("QQ用户" + openid.substring(openid.length() - 4), user.getString("UserName"));
        logOut();
        // qqLogin waits for any toast at all, so the old one is cleared first.
        ShadowToast.reset();
        qqLogin();
        assertEquals(openid, storedName());
        // An unchanged backend record shows the second QQ login did not register the user again.
        assertEquals(user.toString(), userInfo(openid).toString());
    }

    @Test
    public void weChatsAnswerLogsTheUserInRegisteringItOnlyTheFirstTime() throws Exception {
        // The "my" page is opened before WeChat answers, so its name label is live when the login
        // lands.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.myself).performClick();
        TextView name = (TextView) main.findViewById(R.id.myself_name);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        weChatAnswers("wxcode");
        // Waits until the login screen has finished and the "my" page shows the WeChat nickname.
        waitFor(() -> activity.isFinishing() && "微信用户1".equals(name.getText().toString()));
        String openid = storedName();
        assertEquals("微信用户1", userInfo(openid).getString("UserName"));
        String shared = RuntimeEnvironment.getApplication().getString(R.string.normalPsd);
        // The shared password resource does not log this user in, because WXEntryActivity
        // registers with the access token as the password.
        assertEquals("0", new JSONObject(post("login", "uname", openid, "pwd", shared)).getString("code"));
        logOut();
        weChatAnswers("wxcode");
        // The second answer finds the openid already on the backend and logs in as the same user.
        waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()) && openid.equals(storedName()));
    }

    /** WXEntryActivity started by WeChat with its answer to the app's sign-in request. */
    private static void weChatAnswers(String code) {
        // Builds the intent WeChat would deliver: the successful SendAuth response written into
        // extras, plus the message extras holding the content URI with the app id, the SDK
        // version, the sender package and a checksum.
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        answer.code = code;
        Bundle extras = new Bundle();
        answer.toBundle(extras);
        String content = "weixin://sendresp?appid=" + MyApp.WX_APP_ID;
        int sdkVersion = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        // Toasts are cleared so the waits afterwards see only this flow's toasts.
        ShadowToast.reset();
        // setup runs onCreate, which passes the intent to the SDK and starts the sign-in chain.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }

    private static LoginActivity login(String name, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        setText(activity, R.id.login_Name, name);
        setText(activity, R.id.login_Psd, password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    /**
     * Requires the first toast after the QQ tap to be the success one, and requires the login
     * screen to have closed.
     */
    private static void qqLogin() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.qq_login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    private static RegisterActivity registerForm() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        setText(activity, R.id.reg_userName, "小明");
        setText(activity, R.id.reg_phone, PHONE);
        setText(activity, R.id.reg_Psd, "secret");
        setText(activity, R.id.reg_rPsd, "secret");
        return activity;
    }

    /** The code the user reads from the SMS, which the app keeps. */
    private static String sentCode(RegisterActivity activity) throws Exception {
        activity.findViewById(R.id.get_code).performClick();
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        return ReflectionHelpers.getField(activity, "statusMsg");
    }

    /**
     * Opens settings, taps the given button, checks which screen started and that it carries PHONE
     * as "name", and returns that intent so the test can start the screen with it.
     */
    private static Intent fromSettings(int button, Class<?> next) {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(button).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        assertEquals(PHONE, intent.getStringExtra("name"));
        return intent;
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Opens a fresh helper for each read and closes it afterwards.
     */
    private static String storedName() {
        UserHelper helper = new UserHelper(RuntimeEnvironment.getApplication(), "user", null, 1);
        try {
            return UserHelper.getUserName(helper.getReadableDatabase());
        } finally {
            helper.close();
        }
    }

    /**
     * Clears the stored login the same way UserHelper.ClearDB does for the app.
     */
    private static void logOut() {
        UserHelper helper = new UserHelper(RuntimeEnvironment.getApplication(), "user", null, 1);
        UserHelper.ClearDB(helper.getWritableDatabase(), helper.getReadableDatabase());
        helper.close();
    }

    /**
     * The backend answers in the form [{"mytest":[row]}]; this returns the first row.
     */
    private static JSONObject userInfo(String phone) throws Exception {
        JSONArray rows = new JSONArray(post("get_user_info", "phone", phone)).getJSONObject(0).getJSONArray("mytest");
        return rows.getJSONObject(0);
    }
}
