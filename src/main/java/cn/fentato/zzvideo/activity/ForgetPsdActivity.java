/*
 * Resets a forgotten password in two steps: first request an SMS code for the entered phone, then
 * submit the phone, new password and code. A successful code request stores the returned
 * statusMsg. It then starts a background thread that posts 30 countdown messages to handler, which
 * locks the get_code button and shows the seconds left until the last message restores it. The
 * replace button checks that the typed code equals statusMsg, that the phone and both password
 * fields are filled, and that the passwords match, and only then calls setNewPwd. setNewPwd closes
 * the screen when the server answers code 1.
 */
package cn.fentato.zzvideo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.utils.ImmersiveStateUtil;
import cn.fentato.zzvideo.utils.PortUtils;
import cn.fentato.zzvideo.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ForgetPsdActivity extends BaseActivity implements View.OnClickListener {


    private EditText phone;
    private EditText edit_code;
    private EditText pwd;
    private EditText rePwd;
    private TextView getCode;
    private TextView rePlace ;
    private ImageView back ;
    /**
     * Filled only by a successful getCode reply; until then it is null, and since
     * String.equals(null) is false, every submit before that fails with 验证码错误.
     */
    private String  statusMsg;
    private String TAG = "ForgetPsdActivity";

    private boolean flag = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveStateUtil.setImmersiveState(this, R.color.black);

        setContentView(R.layout.activity_forget_psd);
        init();

    }

    private void init() {
        phone = (EditText) findViewById(R.id.edit_phone);
        edit_code = (EditText) findViewById(R.id.edit_code);
        pwd = (EditText) findViewById(R.id.edit_pwd);
        rePwd = (EditText) findViewById(R.id.edit_re_pwd);
        getCode = (TextView) findViewById(R.id.get_code);
        rePlace = (TextView) findViewById(R.id.btn_replace);
        back = (ImageView) findViewById(R.id.back);


         back.setOnClickListener(this);
        getCode.setOnClickListener(this);
        rePlace.setOnClickListener(this);

        // Both touch listeners only restyle their button while a finger is down; they return false
        // so the click still reaches onClick.
        getCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        getCode.setBackground(getResources().getDrawable(R.drawable.pressed_botton));
                        getCode.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_UP:
                        getCode.setBackground(getResources().getDrawable(R.drawable.unpressed_botton));
                        getCode.setTextColor( getResources().getColor(R.color.mach_gray));
                        break;
                }
                return false;

            }
        });

        rePlace.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rePlace.setBackground(getResources().getDrawable(R.drawable.pressed_botton));
                        rePlace.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_UP:
                        rePlace.setBackground(getResources().getDrawable(R.drawable.unpressed_botton));
                        rePlace.setTextColor( getResources().getColor(R.color.mach_gray));
                        break;
                }



                return false;
            }
        });




    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.get_code:

                // Only the trimmed phone must be non-empty; its format is not checked before the
                // request.
                if(!phone.getText().toString().trim().equals("")){
                    getCode(PortUtils.GET_CODE, phone.getText().toString().trim(), "找回密码");
                }else {
                    ToastUtil.ToastWithImage(this, 0, "请输入手机号");
                }

                break;
            case  R.id.btn_replace:
                // The checks run in this order, so a wrong code is reported before any empty
                // field. The phone is tested untrimmed but sent trimmed, so a phone of only spaces
                // passes here and is sent empty. The passwords are compared and sent as typed, so
                // surrounding spaces count.
                if(edit_code.getText().toString().trim().equals(statusMsg)){
                    if(!phone.getText().toString().equals("")){
                        if(!pwd.getText().toString().equals("")){
                            if(!rePwd.getText().toString().equals("")){
                                // Example: pwd abc123 and rePwd abc124 give 密码不一致 and no request
                                // is sent.
                                if(!rePwd.getText().toString().equals(pwd.getText().toString())){
                                    ToastUtil.ToastWithImage(this, 0, "密码不一致");
                                } else {
                                    setNewPwd(PortUtils.FORGET_PSD, phone.getText().toString().trim(), pwd.getText().toString());
                                }
                            }else {
                                ToastUtil.ToastWithImage(this, 0, "请再次确认密码");
                            }
                        }else {
                            ToastUtil.ToastWithImage(this, 0, "密码不能为空");
                        }

                    }else {
                        ToastUtil.ToastWithImage(this, 0, "手机号不能为空");
                    }

                }else {
                    ToastUtil.ToastWithImage(this, 0, "验证码错误");

                }
                break;

            default:

                break;
        }

    }

    private void getCode(String port, String phone, String sendPerson) {
        RequestParams params = new RequestParams(port);
        params.addBodyParameter("id", "5");
        params.addBodyParameter("tel", phone);
        params.addBodyParameter("source", "手机");
        params.addBodyParameter("sendPerson", sendPerson);
        // Timestamp in seconds; it is logged, sent as timestamp, and mixed into the sign digest as
        // key, then time, then phone.
        long time = System.currentTimeMillis() / 1000;
        params.addBodyParameter("timestamp", String.valueOf(time));
        Log.i(TAG,"时间戳--"+time);
        params.addBodyParameter("sign", MD5.md5("YOUR_SMS_SIGN_KEY" + time + phone));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, result.trim());
                try {
                    JSONObject obj = new JSONObject(result);
                    // Only statusCode 000000 counts as sent; the statusMsg from that reply is what
                    // the typed code is later compared with.
                    if (obj.getString("statusCode").equals("000000")) {
                        statusMsg = obj.getString("statusMsg");
                        ToastUtil.ToastWithImage(ForgetPsdActivity.this, 0, "验证码发送成功");
                        // 30秒倒计时，每秒通知一次
                        new Thread(){
                            @Override
                            public void run() {
                                // Each pass sleeps first, so the messages carry 30, 29 down to 1
                                // and arrive 1 s, 2 s up to 30 s after the reply. The button stays
                                // clickable until the first message arrives. An interrupt ends the
                                // loop, and the button stays locked at the last count shown.
                                for (int i = 30; i >= 1; i--) {
                                    try {
                                        sleep(1000);
                                        handler.sendEmptyMessage(i);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        break;
                                    }

                                }
                            }
                        }.start();
                    } else {
                        ToastUtil.ToastWithImage(ForgetPsdActivity.this, 0, "验证码发送失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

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


    /**
     * Created as a field while the activity is built on the main thread, so messages from the
     * countdown thread are handled on the UI thread, where changing getCode is allowed. msg.what
     * is the number of seconds left. Every message relabels and locks the button, and the message
     * with 1 at once restores the colours, clickability and the original label.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getCode.setText("重新发送(" + msg.what + "s)");
            getCode.setClickable(false);
            getCode.setBackground(getResources().getDrawable(R.drawable.pressed_botton));
            getCode.setTextColor( getResources().getColor(R.color.white));

            if(msg.what == 1){
                getCode.setBackground(getResources().getDrawable(R.drawable.unpressed_botton));
                getCode.setTextColor( getResources().getColor(R.color.mach_gray));
                getCode.setClickable(true);
                getCode.setText("点击获取验证码");
            }
        }
    };

    /**
     * Sends the phone as uname, the new password as newpwd and the trimmed code field as code. A
     * reply with code 1 shows 修改成功 and closes the screen, while any other code or a network error
     * shows 修改失败. An unparsable reply only prints the exception.
     */
    private void setNewPwd(String port,String phone ,String pwd){

        RequestParams params = new RequestParams(port);
        params.addBodyParameter("uname",phone );
        params.addBodyParameter("newpwd",pwd );
        params.addBodyParameter("code", edit_code.getText().toString().trim());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if(obj.getString("code").equals("1")){

                        ToastUtil.ToastWithImage(ForgetPsdActivity.this, 0, "修改成功");
                        finish();

                    }else {

                        ToastUtil.ToastWithImage(ForgetPsdActivity.this, 0, "修改失败");
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.ToastWithImage(ForgetPsdActivity.this, 0, "修改失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }
}
