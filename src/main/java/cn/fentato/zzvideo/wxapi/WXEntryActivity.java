/*
 * Completes a WeChat sign-in from the response the WeChat SDK delivers. Control runs as a chain of
 * callbacks: onResp, then getAccessToken (exchanges the code for access_token and openid), then
 * getWXUserInfo (fetches nickname and head image), then getUserInfoFromServer (asks the app server
 * whether the openid is known). An unknown openid goes through postRegInfo before postLogin; a
 * known one goes straight to postLogin. The accessToken field is set in getWXUserInfo and later
 * sent as the password, so it must be set before registration or login run. Any failed step calls
 * loginFailed, which shows a toast and closes the screen. A successful login replaces the local
 * user row and broadcasts the result.
 */
package cn.fentato.zzvideo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.application.MyApp;
import cn.fentato.zzvideo.db.UserHelper;
import cn.fentato.zzvideo.utils.PortUtils;
import cn.fentato.zzvideo.utils.ToastUtil;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

//微信登录回调：用code换取access_token与用户信息，再按QQ登录的步骤注册或登录
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    //微信开放平台的AppSecret
    private static final String WX_APP_SECRET = "WX_APP_SECRET_PLACEHOLDER";
    //微信接口地址
    private static final String WX_BASE = System.getProperty("zzvideo.wxapi", "https://api.weixin.qq.com/");
    /**
     * The write and read handles come from one UserHelper. postLogin uses them to replace the
     * stored login.
     */
    private SQLiteDatabase write;
    private SQLiteDatabase read;
    //微信用户以access_token为密码，服务器向微信核对
    private String accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Database "user" at version 1: the same name and version the tests use to read the stored
        // login.
        UserHelper helper = new UserHelper(this, "user", null, 1);
        write = helper.getWritableDatabase();
        read = helper.getReadableDatabase();
        // The SDK parses the launching intent and calls back onReq or onResp on this handler.
        MyApp.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step when the activity is reused for a new answer.
        setIntent(intent);
        MyApp.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i("ZhengZhouVideo", "微信返回errCode==" + baseResp.errCode);
        // Only a successful SendAuth response continues. A cancelled or denied sign-in, or any
        // other response type, fails and closes.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            getAccessToken(((SendAuth.Resp) baseResp).code);
        } else {
            loginFailed();
        }
    }

    //    用code换取access_token与openid
    private void getAccessToken(String code) {
        // WX_BASE comes from the "zzvideo.wxapi" system property, which the tests point at their
        // local server, and otherwise falls back to the WeChat API host.
        RequestParams params = new RequestParams(WX_BASE + "sns/oauth2/access_token");
        params.addQueryStringParameter("appid", MyApp.WX_APP_ID);
        params.addQueryStringParameter("secret", WX_APP_SECRET);
        params.addQueryStringParameter("code", code);
        params.addQueryStringParameter("grant_type", "authorization_code");
        x.http().get(params, new WXCallback() {
            @Override
            public void onSuccess(String result) {
                Log.i("ZhengZhouVideo", "微信access_token===" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // A WeChat error body has no access_token, so getString throws and the login
                    // fails.
                    getWXUserInfo(object.getString("access_token"), object.getString("openid"));
                } catch (JSONException e) {
                    loginFailed();
                }
            }
        });
    }

    //    获取微信用户的昵称与头像
    private void getWXUserInfo(String accessToken, final String openID) {
        // Stored in the field because postRegInfo and postLogin send it as "pwd". Both are reached
        // only through this method, so it is always set before they run.
        this.accessToken = accessToken;
        RequestParams params = new RequestParams(WX_BASE + "sns/userinfo");
        params.addQueryStringParameter("access_token", accessToken);
        params.addQueryStringParameter("openid", openID);
        x.http().get(params, new WXCallback() {
            @Override
            public void onSuccess(String result) {
                Log.i("ZhengZhouVideo", "微信用户信息===" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // The headimgurl value becomes the "pic" sent when registering.
                    getUserInfoFromServer(PortUtils.GET_USER_INFO, openID, object.getString("nickname"),
                            object.getString("headimgurl"));
                } catch (JSONException e) {
                    loginFailed();
                }
            }
        });
    }

    //    检查该openID是否已经注册过用户
    private void getUserInfoFromServer(String url, final String openID, final String nickName, final String pic) {
        long timestamp = System.currentTimeMillis() / 1000;
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("sign", MD5.md5("SIGN_SALT_PLACEHOLDER" + timestamp + openID));
        params.addBodyParameter("timestamp", String.valueOf(timestamp));
        // The openid is sent in the "phone" field, and the sign covers the openid.
        params.addBodyParameter("phone", openID);
        x.http().post(params, new WXCallback() {
            @Override
            public void onSuccess(String result) {
                Log.i("ZhengZhouVideo", "用户资料===" + result);
                // Only the exact empty answer, after trimming, counts as "not registered" and
                // leads to registration. Any other body goes to login.
                if (result.trim().equals("[{\"mytest\":[{}]}]")) {
                    postRegInfo(PortUtils.REGISTER, nickName, openID, pic);
                } else {
                    postLogin(openID, accessToken, PortUtils.LOGIN);
                }
            }
        });
    }

    //    上传微信登陆信息,注册用户
    private void postRegInfo(String url, String nickName, final String openID, String pic) {
        long timestamp = System.currentTimeMillis() / 1000;
        RequestParams params = new RequestParams(url);
        // This endpoint's sign covers the nickname, not the openid. "phone" is left empty and the
        // openid goes in its own field.
        params.addBodyParameter("sign", MD5.md5("SIGN_SALT_PLACEHOLDER" + timestamp + nickName));
        params.addBodyParameter("timestamp", String.valueOf(timestamp));
        params.addBodyParameter("uname", nickName);
        params.addBodyParameter("phone", "");
        params.addBodyParameter("pwd", accessToken);
        params.addBodyParameter("openid", openID);
        params.addBodyParameter("pic", pic);
        x.http().post(params, new WXCallback() {
            @Override
            public void onSuccess(String result) {
                Log.i("ZhengZhouVideo", "注册返回Json===" + result);
                // codeOf returns null for a body that is not JSON, and "1".equals(null) is false,
                // so such an answer fails the login.
                if ("1".equals(codeOf(result))) {
                    postLogin(openID, accessToken, PortUtils.LOGIN);
                } else {
                    loginFailed();
                }
            }
        });
    }

    //    登录用户，存入本地并通知登录界面与我的界面
    private void postLogin(final String userName, final String psd, String url) {
        long timestamp = System.currentTimeMillis() / 1000;
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("sign", MD5.md5("SIGN_SALT_PLACEHOLDER" + timestamp + userName));
        params.addBodyParameter("timestamp", String.valueOf(timestamp));
        // The openid serves as the user name and the access token as the password.
        params.addBodyParameter("uname", userName);
        params.addBodyParameter("pwd", psd);
        x.http().post(params, new WXCallback() {
            @Override
            public void onSuccess(String result) {
                Log.i("ZhengZhouVideo", "登录返回json==" + result);
                if (!"1".equals(codeOf(result))) {
                    loginFailed();
                    return;
                }
                // ClearDB and the insert share one transaction, so the table is left holding just
                // this user, as row 1.
                write.beginTransaction();
                UserHelper.ClearDB(write, read);
                write.execSQL("insert into user(_id,name,psd) values(?,?,?)", new Object[]{1, userName, psd});
                write.setTransactionSuccessful();
                write.endTransaction();
                // "postUserName" carries the openid, and "WX" signals a WeChat login. Both are
                // sent before finish.
                sendBroadcast(new Intent("postUserName").putExtra("userName", userName));
                sendBroadcast(new Intent("WX").putExtra("wx", "wxLogin"));
                ToastUtil.ToastWithImage(WXEntryActivity.this, 0, "登录成功");
                finish();
            }
        });
    }

    /**
     * Returns the "code" value as text; for {"code":1} that is "1". Returns null when the body is
     * not JSON or has no "code".
     */
    private static String codeOf(String result) {
        try {
            return new JSONObject(result).getString("code");
        } catch (JSONException e) {
            return null;
        }
    }

    private void loginFailed() {
        // Closing the screen after the toast ends the flow, because no later step runs once this
        // is called.
        ToastUtil.ToastWithImage(this, R.mipmap.kulian, "微信登录失败");
        finish();
    }

    //    请求失败则提示并关闭
    private abstract class WXCallback implements Callback.CommonCallback<String> {
        /**
         * Every request in the chain fails the same way: log, toast, close. Cancellation and
         * completion do nothing, so each request only has to supply onSuccess.
         */
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Log.e("ZhengZhouVideo", "微信登录请求失败", ex);
            loginFailed();
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
