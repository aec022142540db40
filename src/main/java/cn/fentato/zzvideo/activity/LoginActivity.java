/*
 * Signs a user in by name and password, by QQ, or by WeChat, and stores the signed-in name and
 * password in a local SQLite table. Name and password go straight to postLogin. QQ runs from
 * LoginQQ through BaseUiListener (reached via onActivityResult) to getUserInfoFromServer. That
 * step either registers the account through postRegInfo and then logs in, or logs in directly.
 * WeChat sends an auth request through MyApp.api and finishes the activity only when a "WX"
 * broadcast reaches LoginReceiver. A successful postLogin writes row _id 1, returns the name to
 * the caller and closes the screen.
 */
package cn.fentato.zzvideo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.application.MyApp;
import cn.fentato.zzvideo.db.UserHelper;
import cn.fentato.zzvideo.fragment.MySelfFragment;
import cn.fentato.zzvideo.utils.ImmersiveStateUtil;
import cn.fentato.zzvideo.utils.LoadingProgress;
import cn.fentato.zzvideo.utils.PortUtils;
import cn.fentato.zzvideo.utils.ToastUtil;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends BaseActivity {
    private EditText edt_Name;
    private EditText edt_Psd;
    private TextView to_register, to_forget, btn_login;
    private ImageView qq_login, weixin_login,back;
    /**
     * The helper and both database handles are opened once in onCreate; postLogin reads through
     * read and writes through write.
     */
    private UserHelper helper;
    private SQLiteDatabase write;
    private SQLiteDatabase read;
    /**
     * Set by LoginQQ just before the SDK instance is created from it.
     */
    public static String mAppid;
    /**
     * Created on each LoginQQ call and then shared with BaseUiListener, which stores the token and
     * openid on it and logs it out after fetching the profile.
     */
    private Tencent mTencent;//腾讯SDK环境
    /**
     * Registered in initView and unregistered in onDestroy, so the receiver lives exactly as long
     * as this activity.
     */
    private LoginReceiver receiver;
    private IntentFilter filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveStateUtil.setImmersiveState(this,R.color.black);
        setContentView(R.layout.activity_login);
        // Opens the "user" database at version 1; the table layout (_id, name, psd) is set by
        // UserHelper.
        helper = new UserHelper(this, "user", null, 1);
        write = helper.getWritableDatabase();
        read = helper.getReadableDatabase();
        // initView must run first, because initEvent attaches listeners to the views it finds.
        initView();
        initEvent();
    }

    private void initEvent() {
//        返回
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

//        登陆
        btn_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so input made only of spaces counts as empty and shows
                // the prompt instead of sending a request.
                String name = edt_Name.getText().toString().trim();
                String psd = edt_Psd.getText().toString().trim();
                if (name.equals("") || psd.equals("")) {
                    ToastUtil.ToastWithImage(LoginActivity.this, 0, "请输入账号和密码");
                } else {
                    Log.i("LOGIN","提交");
                    // The loading screen opened here is closed by LoadingProgress.HideProgress in
                    // postLogin's onFinished, whatever the outcome.
                    startActivity(new Intent(LoginActivity.this, LoadingProgress.class));
                    postLogin(name, psd, PortUtils.LOGIN);
                }
            }
        });
        // Swaps the button's background and text colour while pressed and restores them on
        // release.
        btn_login.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btn_login.setBackground(getResources().getDrawable(R.drawable.pressed_botton_mach_gray));
                        btn_login.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_UP:
                        btn_login.setBackground(getResources().getDrawable(R.drawable.unpressed_botton_mach_gray));
                        btn_login.setTextColor(getResources().getColor(R.color.mach_gray));
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener above still
                // fires.
                return false;
            }
        });
//        第三方登陆
//        QQ
        qq_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginQQ();
            }
        });
        //微信
        weixin_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The auth result does not return here; this screen only closes when LoginReceiver
                // gets the "wxLogin" broadcast.
                if (MyApp.api.isWXAppInstalled()) {
                    // The scope asks for user profile access, and the state string travels with
                    // the request so the reply can be matched to it.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "shineon_wx_login";
                    MyApp.api.sendReq(req);
                } else {
                    Toast.makeText(LoginActivity.this,"没有安装微信,请先安装微信!",Toast.LENGTH_SHORT).show();
                }
            }
        });


//        注册
        to_register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                 startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
            }
        });

//        忘记密码
        to_forget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                 startActivity(new Intent(LoginActivity.this,ForgetPsdActivity.class));
            }
        });
    }


    //    QQ登录登录
    public void LoginQQ() {
        mAppid = "QQ_APP_ID_PLACEHOLDER";
        mTencent = Tencent.createInstance(mAppid, getApplicationContext());
        // If the session is still valid, nothing further happens and no callback runs.
        if (!mTencent.isSessionValid())
            //登录结果回调到BaseUiListener
            mTencent.login(this, "all", new BaseUiListener());
    }

    //    检查该openID是否已经注册过用户
    private void getUserInfoFromServer(final String url, final String openID, String QQName, final String pic) {
        // Timestamp in whole seconds; for example, 12345 ms becomes 12.
        long timestamp = System.currentTimeMillis() / 1000;
        RequestParams params = new RequestParams(url);
        // The signature is the MD5 of a fixed prefix, then the timestamp, then the openid, so the
        // server can rebuild it from the fields sent.
        params.addBodyParameter("sign", MD5.md5("SIGN_SALT_PLACEHOLDER" + timestamp + openID));
        params.addBodyParameter("timestamp", String.valueOf(timestamp));
        // The openid goes in the "phone" field, so the lookup treats QQ users as if the openid
        // were a phone number.
        params.addBodyParameter("phone",openID);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("ZhengZhouVideo", "用户资料===" + result);
                // Only a reply equal to this exact literal, after trimming, counts as "no such
                // user" and leads to registration; any other body goes to a login attempt.
                if (result.trim().equals("[{\"mytest\":[{}]}]")) {
                    // QQ accounts are registered with an empty phone and the shared password from
                    // the normalPsd string resource.
                    postRegInfo(PortUtils.REGISTER, QQName, "", openID,getString(R.string.normalPsd), pic);
                } else {
                    postLogin(openID, getString(R.string.normalPsd), PortUtils.LOGIN);
                }
            }

            // Network errors and cancellation are ignored here, so a failed lookup leaves the user
            // on this screen with no message.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //    上传QQ登陆信息,注册用户
    private void postRegInfo(String url, String qqNickName, String phone, String phoneOrOpenID, String psd, String qqPic) {
        long timestamp = System.currentTimeMillis() / 1000;
        RequestParams params = new RequestParams(url);
        // Unlike the other two requests, this signature is computed over the nickname rather than
        // the account id.
        params.addBodyParameter("sign", MD5.md5("SIGN_SALT_PLACEHOLDER" + timestamp + qqNickName));
        params.addBodyParameter("timestamp", String.valueOf(timestamp));
        params.addBodyParameter("uname", qqNickName);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("pwd", psd);
        params.addBodyParameter("openid", phoneOrOpenID);
        params.addBodyParameter("pic", qqPic);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("ZhengZhouVideo", "注册返回Json===" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    // A code of "1" means registration succeeded, so the user is logged in with
                    // the openid as user name and the same normalPsd password used to register.
                    if (code.equals("1")) {
                        postLogin(phoneOrOpenID, getString(R.string.normalPsd), PortUtils.LOGIN);
                    } else {
                        Log.i("ZhengZhouVideo", "微信注册失败===" + object.getString("msg"));
                        ToastUtil.ToastWithImage(LoginActivity.this, 0, "登陆失败，请使用账号登录");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.ToastWithImage(LoginActivity.this, 0, "登陆失败，请使用账号登录");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.ToastWithImage(LoginActivity.this, 0, "登陆失败，请使用账号登录");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    //    初始化控件
    private void initView() {
        edt_Name = (EditText) findViewById(R.id.login_Name);
        edt_Psd = (EditText) findViewById(R.id.login_Psd);
        btn_login = (TextView) findViewById(R.id.btn_login);
        to_register = (TextView) findViewById(R.id.to_register);
        to_forget = (TextView) findViewById(R.id.to_forget);
        qq_login = (ImageView) findViewById(R.id.qq_login);
        weixin_login =(ImageView) findViewById(R.id.weixin_login);
        back =(ImageView)findViewById(R.id.back);
        //初始化广播接收器
        receiver = new LoginReceiver();
        // Listens for broadcasts whose action is "WX"; LoginReceiver then checks the extra.
        filter = new IntentFilter("WX");
        registerReceiver(receiver,filter);
    }

    //    上传手机号与密码 登录用户
    private void postLogin(String userName, String psd, final String url) {
        // Same signing scheme as the other requests, here over the user name that is also sent as
        // uname.
        long timestamp = System.currentTimeMillis() / 1000;
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("sign", MD5.md5("SIGN_SALT_PLACEHOLDER" + timestamp + userName));
        params.addBodyParameter("timestamp", String.valueOf(timestamp));
        params.addBodyParameter("uname", userName);
        params.addBodyParameter("pwd", psd);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("ZhengZhouVideo", "登录返回json==" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    if (code.equals("1")) {
                        //把用户名存入本地
                        if (UserHelper.getUserName(read) == null) {
                            Log.i("ZhengZhouVideo", "存储用户资料");
                            // The first login inserts the single row with _id 1, so there is at
                            // most one stored user.
                            write.execSQL("insert into user(_id,name,psd) values(?,?,?)", new Object[]{1, userName, psd});
                            write.close();
                            Log.i("ZhengZhouVideo", "用户资料存储成功");
                        } else {
                            // Replacing the existing row runs as delete then insert inside one
                            // transaction, so row 1 is never left missing between the two
                            // statements.
                            write.beginTransaction();
                            Log.i("ZhengZhouVideo", "删除用户资料");
                            write.execSQL("delete from user where _id = 1");
                            Log.i("ZhengZhouVideo", "删除成功,开始写入");
                            write.execSQL("insert into user(_id,name,psd) values(?,?,?)", new Object[]{1, userName, psd});
                            write.setTransactionSuccessful();
                            write.endTransaction();
                            write.close();
                            Log.i("ZhengZhouVideo", "用户资料修改成功");
                        }
                        // The caller receives the user name under "userName" with
                        // MySelfFragment.RESULT_CODE as the result code.
                        Intent intent = new Intent();
                        intent.putExtra("userName", userName);
                        setResult(MySelfFragment.RESULT_CODE, intent);
                        ToastUtil.ToastWithImage(LoginActivity.this, 0, "登录成功");
                        finish();
                    } else {
                        // A reply whose code is not "1", unparsable JSON and a network error all
                        // end in the same failure toast.
                        ToastUtil.ToastWithImage(LoginActivity.this, R.mipmap.kulian, "登录失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.ToastWithImage(LoginActivity.this, R.mipmap.kulian, "登录失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.ToastWithImage(LoginActivity.this, R.mipmap.kulian, "登录失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation and closes the loading screen opened
                // before the request.
                LoadingProgress.HideProgress(LoginActivity.this);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handed to handleResultData, so the QQ result is handled by this new listener and not the
        // one passed to login.
        BaseUiListener myListener = new BaseUiListener();
        // 11101: QQ登录的请求码
        if (requestCode == 11101
                && resultCode == RESULT_OK) {
            Log.i("ZhengZhouVideo","key_action--------"+data.getStringExtra("key_action"));
            // Only request code 11101 with RESULT_OK is passed on; a cancelled QQ login never
            // reaches BaseUiListener.
            Tencent.handleResultData(data, myListener);
        }
        // Called after the QQ handling, so BaseActivity still sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }
    //QQ登陆监听
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            try {
                // The response must carry access_token, expires_in and openid; if any is missing,
                // JSONException is thrown and caught below, and the login silently stops.
                final JSONObject object = (JSONObject) response;
                String accessToken = object.getString("access_token");
                String expires = object.getString("expires_in");
                final String openId = object.getString("openid");
                // The token and openid must be on the instance before getQQToken, because the
                // UserInfo request is built from that token.
                mTencent.setAccessToken(accessToken, expires);
                mTencent.setOpenId(openId);
                //获取QQ用户信息
                QQToken qqToken = mTencent.getQQToken();
                UserInfo info = new UserInfo(getApplicationContext(), qqToken);
                info.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        Log.i("ZhengZhouVideo", "QQ登录返回---" + response.toString());
                        try {
                            JSONObject object1 = (JSONObject) response;
                            String user = object1.getString("ret");
                            // A ret of "0" means the profile came back. The nickname is the QQName
                            // resource plus the last four characters of the openid, so an openid
                            // ending in "1234" gives the resource text followed by "1234".
                            if (user.equals("0")) {
                                //昵称
                                String nickName = getString(R.string.QQName)+openId.substring(openId.length()-4,openId.length());
                                //头像
                                String pic = object1.getString("figureurl_2");
                                //检查用户是否已存在，不存在则注册，否则直接登录
                                getUserInfoFromServer(PortUtils.GET_USER_INFO, openId, nickName, pic);

                            }
                            // Ends the QQ session whatever ret was, so the next LoginQQ call
                            // checks isSessionValid again and starts a fresh login; an exception
                            // above skips this call.
                            mTencent.logout(LoginActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(UiError uiError) {
                        Log.e("ZhengZhouVideo", "----onError:" + uiError);
                    }

                    @Override
                    public void onCancel() {
                        Log.e("ZhengZhouVideo", "--------------onCancel");
                    }

                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * A failed or cancelled QQ authorization produces no message.
         */
        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        unregisterReceiver(receiver);
    }
    //    微信登录回调
    private class LoginReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra must equal "wxLogin" exactly; other values on the same action are ignored,
            // and a missing extra is null, which fails the equals check safely.
            String wx =intent.getStringExtra("wx");
            if ("wxLogin".equals(wx)){
                finish();
            }
        }
    }
}
