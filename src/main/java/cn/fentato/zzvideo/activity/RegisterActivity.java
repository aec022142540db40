/*
 * Runs the account registration screen: the user requests an SMS verification code, enters it with
 * a name, phone and password twice, and submits, all over xUtils HTTP POSTs. Clicking the code
 * button validates the phone, sends the code request in getCode, and starts a background thread
 * that feeds a 60-second countdown to the handler, which re-enables the button at the end. The
 * register button checks the typed code against statusMsg, which getCode fills from a successful
 * reply, then the other fields, then opens a loading screen and calls postRegInfo. initView must
 * run before initEvent because the listeners use the views it looks up.
 */
package cn.fentato.zzvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.utils.ImmersiveStateUtil;
import cn.fentato.zzvideo.utils.LoadingProgress;
import cn.fentato.zzvideo.utils.PortUtils;
import cn.fentato.zzvideo.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RegisterActivity extends BaseActivity {


    private TextView get_Code,btn_Register;
    private ImageView back;
    private EditText name,phone,psd,re_psd;
    private EditText edit_Code;
    /**
     * Stays empty until a code request succeeds, so registration is refused with the wrong-code
     * message until then; each later successful request overwrites it.
     */
    private String statusMsg = "";
    /**
     * Gate for the code button: cleared when a request starts and set again only by the handler's
     * final countdown message, so only one request and one countdown thread run at a time.
     */
    private boolean flag = true;

    /**
     * Created as a field on the UI thread, so messages sent from the countdown thread are handled
     * there; msg.what carries the seconds left, not a message type.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            get_Code.setText("重新发送("+msg.what+"s)");
            get_Code.setClickable(false);
            get_Code.setBackground(getResources().getDrawable(R.drawable.unpressed_botton_mach_gray));
            get_Code.setTextColor(getResources().getColor(R.color.mach_gray));
            // The thread sends 60 down to 1, one per second, so what == 1 arrives about 60 s after
            // the click and restores the button's text, clickability and the flag.
            if (msg.what == 1){
                get_Code.setBackground(getResources().getDrawable(R.drawable.unpressed_botton_mach_gray));
                get_Code.setTextColor(getResources().getColor(R.color.mach_gray));
                get_Code.setClickable(true);
                get_Code.setText("点击获取验证码");
                flag = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveStateUtil.setImmersiveState(RegisterActivity.this, R.color.black);
        setContentView(R.layout.activity_register);
        initView();
        initEvent();
    }

    private void initView(){
        get_Code = (TextView) findViewById(R.id.get_code);
        edit_Code = (EditText) findViewById(R.id.edit_code);
        name = (EditText) findViewById(R.id.reg_userName);
        phone = (EditText) findViewById(R.id.reg_phone);
        psd = (EditText) findViewById(R.id.reg_Psd);
        re_psd = (EditText) findViewById(R.id.reg_rPsd);
        btn_Register = (TextView) findViewById(R.id.btn_register);
        back = (ImageView) findViewById(R.id.back);

        // Both touch listeners only swap the pressed and unpressed drawable and text color and
        // return false, so the event still reaches the click listeners set in initEvent.
        btn_Register.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        btn_Register.setBackground(getResources().getDrawable(R.drawable.pressed_botton_mach_gray));
                        btn_Register.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_UP:
                        btn_Register.setBackground(getResources().getDrawable(R.drawable.unpressed_botton_mach_gray));
                        btn_Register.setTextColor(getResources().getColor(R.color.mach_gray));
                        break;
                }
                return false;
            }
        });

        get_Code.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        get_Code.setBackground(getResources().getDrawable(R.drawable.pressed_botton_mach_gray));
                        get_Code.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_UP:
                        get_Code.setBackground(getResources().getDrawable(R.drawable.unpressed_botton_mach_gray));
                        get_Code.setTextColor(getResources().getColor(R.color.mach_gray));
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 发送验证码
     */
    private void getCode(String url,String phone,String sendSource){
        // Seconds since the epoch; the same value is sent as timestamp and folded into the sign,
        // so the two must come from this one variable.
        long time = System.currentTimeMillis() / 1000;
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("id", "5");
        //接收验证码的手机号码
        params.addBodyParameter("tel", phone);
        params.addBodyParameter("source", "手机");
        params.addBodyParameter("sendPerson",sendSource);
        //时间戳
        params.addBodyParameter("timestamp",String.valueOf(time));
        Log.i("ZhengZhouVideo","时间戳--"+time);
        //签名
        params.addBodyParameter("sign", MD5.md5("YOUR_SMS_SIGN_SECRET"+time+phone));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("ZhengZhouVideo",s.trim());
                try {
                    JSONObject obj = new JSONObject(s);
                    // Only statusCode "000000" counts as sent; its statusMsg is kept as the code
                    // the register check compares against. Any other status, a JSON parse error, a
                    // network error or a cancel all show the same failure toast.
                    if (obj.getString("statusCode").equals("000000")){
                        statusMsg = obj.getString("statusMsg");
                        ToastUtil.ToastWithImage(RegisterActivity.this,0,"验证码发送成功");
                    }else {
                        ToastUtil.ToastWithImage(RegisterActivity.this,0,"验证码发送失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.ToastWithImage(RegisterActivity.this,0,"验证码发送失败");
                }


            }

            @Override
            public void onError(Throwable throwable, boolean b) {

                ToastUtil.ToastWithImage(RegisterActivity.this,0,"验证码发送失败");

            }

            @Override
            public void onCancelled(CancelledException e) {

                ToastUtil.ToastWithImage(RegisterActivity.this,0,"验证码发送失败");
            }

            @Override
            public void onFinished() {

            }
        });


    }


    /**
     * 注册提交
     */
    private void postRegInfo(String url,String name,String phone,String pwd){

        long time = System.currentTimeMillis()/1000;

        RequestParams params = new RequestParams(url);

        // Unlike getCode, this signature hashes the timestamp with the user name rather than the
        // phone.
        params.addBodyParameter("sign",MD5.md5("YOUR_REGISTER_SIGN_SECRET" + time + name));
        params.addBodyParameter("timestamp",String.valueOf(time));
        params.addBodyParameter("uname",name);
        params.addBodyParameter("phone",phone);
        params.addBodyParameter("pwd",pwd);
        params.addBodyParameter("openid","");
        params.addBodyParameter("pic",this.getString(R.string.UserHeadPath));
        // The code is read straight from the field here, not passed in, so it is the text at
        // submit time.
        params.addBodyParameter("code",edit_Code.getText().toString().trim());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {

                Log.i("ZhengZhouVideo","注册返回Json==="+s);

                try {
                    JSONObject object = new JSONObject(s);
                    // Code "1" means success and closes this screen; otherwise the server's msg is
                    // shown and the form stays open for another try.
                    if (object.getString("code").equals("1")){
                        ToastUtil.ToastWithImage(RegisterActivity.this,0,object.getString("msg"));
                        finish();
                    }else {
                        ToastUtil.ToastWithImage(RegisterActivity.this,0,object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.ToastWithImage(RegisterActivity.this,0,"注册失败");
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // The loading screen opened before the request is hidden here, since xUtils calls
                // onFinished after every outcome, including errors and cancels whose own handlers
                // do nothing.
                LoadingProgress.HideProgress(RegisterActivity.this);
            }
        });

    }


    private void initEvent(){

        btn_Register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in a fixed order, and only the first failure is reported: code,
                // phone, name, password, repeat, match. For example, with a correct code but an
                // empty name, the user sees only the user-name toast. The phone is only checked
                // for being non-empty here, not against isMobileNO.
                if (!statusMsg.equals("") && statusMsg.equals(edit_Code.getText().toString().trim())) {
                    if (!phone.getText().toString().trim().equals("")) {
                        if (!name.getText().toString().trim().equals("")) {
                            if (!psd.getText().toString().trim().equals("")) {
                                if (!re_psd.getText().toString().trim().equals("")){
                                    if (psd.getText().toString().trim().equals(re_psd.getText().toString().trim())) {
                                        // Opened before the POST so it is on screen while the
                                        // request runs; postRegInfo's onFinished hides it.
                                        startActivity(new Intent(RegisterActivity.this, LoadingProgress.class));
                                        postRegInfo(PortUtils.REGISTER, name.getText().toString().trim(),
                                                phone.getText().toString().trim(), psd.getText().toString().trim());
                                    } else {
                                        ToastUtil.ToastWithImage(RegisterActivity.this, 0, "两次密码不一致");
                                    }
                                } else {
                                    ToastUtil.ToastWithImage(RegisterActivity.this,0,"请再次输入密码");
                                }
                            }else {
                                ToastUtil.ToastWithImage(RegisterActivity.this,0,"密码不能为空");
                            }
                        } else {
                            ToastUtil.ToastWithImage(RegisterActivity.this,0,"用户名不能为空");
                        }
                    }else {
                        ToastUtil.ToastWithImage(RegisterActivity.this,0,"请正确填写手机号");
                    }

                }else {
                    ToastUtil.ToastWithImage(RegisterActivity.this,0,"验证码错误");
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Just closes this screen; any countdown thread still running keeps sending to the
                // handler.
                finish();
            }
        });

        get_Code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While the flag is false, clicks are ignored silently, with no toast.
                if (flag){
                    // The emptiness check uses untrimmed text, so a name of only spaces passes
                    // here and is sent trimmed to empty.
                    if (!phone.getText().toString().equals("") && !name.getText().toString().equals("")){
                        // isMobileNO gets the untrimmed phone, so a leading or trailing space
                        // makes it fail, even though getCode is given the trimmed value.
                        if (isMobileNO(phone.getText().toString())){
                            // Cleared before the request and thread start, so a quick second click
                            // cannot start a second countdown.
                            flag = false;
                            getCode(PortUtils.GET_CODE,phone.getText().toString().trim(),name.getText().toString().trim());
                            new Thread(){
                                @Override
                                public void run() {
                                    // Sleeping before each send means the first update, 60,
                                    // appears one second after the click and the last, 1, after 60
                                    // seconds. An interrupt ends the loop early, and then the flag
                                    // is never set back to true.
                                    for (int i = 60; i >= 1; i--){
                                        try {
                                            Thread.sleep(1000);
                                            handler.sendEmptyMessage(i);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                            break;
                                        }
                                    }
                                }
                            }.start();
                        }else {
                            ToastUtil.ToastWithImage(RegisterActivity.this,0,"手机号格式错误");
                        }
                    }else {
                        ToastUtil.ToastWithImage(RegisterActivity.this,0,"手机号和用户名不能为空");
                    }
                }

            }
        });
    }

    /**
     * 匹配手机号码
     */
    public static boolean isMobileNO(String mobiles) {
       // For example, "13812345678" matches, but "12812345678" fails on the second digit, and a
       // 10- or 12-digit string fails because matches() needs the whole input to fit.
       String telRegex = "[1][3-9]\\d{9}";// "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3至9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。

        // A null or empty string returns false before the regex is tried, so matches() is never
        // called on null.
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }

}
