/*
 * Sets a new password for the account whose name arrives in the "name" intent extra. On submit,
 * both fields are trimmed and checked in turn: the first must not be empty, the second must not be
 * empty, and they must match. The trimmed password is then posted to PortUtils.REPLACE_PSD with a
 * signature built from a seconds timestamp and the account name. When the response code is "1",
 * every row of the local user table is deleted and the screen closes; any other code or unparsable
 * JSON shows a failure toast.
 */
package cn.fentato.zzvideo.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.db.UserHelper;
import cn.fentato.zzvideo.utils.PortUtils;
import cn.fentato.zzvideo.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RePsdActivity extends BaseActivity {
    private EditText psd, re_psd;
    private TextView btn_TiJiao;
    private ImageView back;
    private SQLiteDatabase read, write;
    private UserHelper helper;
    private String uName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_psd);
        initView();
        initEvent();
    }

    private void initView() {
        psd = (EditText) findViewById(R.id.psd);
        re_psd = (EditText) findViewById(R.id.re_psd);
        btn_TiJiao = (TextView) findViewById(R.id.btn_tijiao);
        back = (ImageView) findViewById(R.id.back);
        // Opens the "user" database at version 1 and keeps both a readable and a writable handle,
        // which ClearDB later uses to query and delete.
        helper = new UserHelper(RePsdActivity.this, "user", null, 1);
        read = helper.getReadableDatabase();
        write = helper.getWritableDatabase();
        // May be null if the extra was not supplied; the value is sent as the phone parameter and
        // is part of the signature.
        uName = getIntent().getStringExtra("name");
        Log.i("ZhengZhouVideo", "uName==\t\t" + uName);
        btn_TiJiao.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btn_TiJiao.setBackground(getResources().getDrawable(R.drawable.pressed_botton_mach_gray));
                        break;
                    case MotionEvent.ACTION_UP:
                        btn_TiJiao.setBackground(getResources().getDrawable(R.drawable.unpressed_botton_mach_gray));
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener in initEvent
                // still fires after the background swap.
                return false;
            }
        });
    }

    private void initEvent() {
        btn_TiJiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!psd.getText().toString().trim().equals("")) {
                    if (!re_psd.getText().toString().trim().equals("")) {
                        // The trimmed values are compared and sent, so "abc " and "abc" count as
                        // equal and "abc" is submitted.
                        if (psd.getText().toString().trim().equals(re_psd.getText().toString().trim())) {
                            CommitPsd(PortUtils.REPLACE_PSD, psd.getText().toString().trim(), uName);
                        } else
                            ToastUtil.ToastWithImage(RePsdActivity.this, 0, "两次输入内容不一致");
                    }else
                        ToastUtil.ToastWithImage(RePsdActivity.this, 0, "请再次确认密码");
                }else ToastUtil.ToastWithImage(RePsdActivity.this, 0, "新密码不能为空");

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void CommitPsd(final String url, final String psd, final String uname) {
        RequestParams params = new RequestParams(url);
        // The timestamp is in whole seconds and the same value goes into both the signature and
        // the timestamp parameter. For example, time 12345 and name "u" give the MD5 of the fixed
        // prefix followed by "12345u".
        long time = System.currentTimeMillis() / 1000;
        params.addBodyParameter("sign", MD5.md5("YOUR_SIGN_SALT" + time + uname));
        params.addBodyParameter("timestamp", String.valueOf(time));
        params.addBodyParameter("phone", uname);
        params.addBodyParameter("newpwd", psd);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("ZhengZhouVideo", "修改密码返回--" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getString throws JSONException if "code" is absent, which lands in the catch
                    // and shows the failure toast. A numeric 1 is returned as the string "1" and
                    // still counts as success.
                    if (jsonObject.getString("code").equals("1")) {
                        ToastUtil.ToastWithImage(RePsdActivity.this, 0, "修改成功");
                        ClearDB();
                        finish();
                    } else {
                        ToastUtil.ToastWithImage(RePsdActivity.this, 0, "修改失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.ToastWithImage(RePsdActivity.this, 0, "修改失败");
                }
            }

            // Network errors and cancellation are ignored here, so the user sees no message in
            // those cases.
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The query only serves as a check before the delete; delete with a null where clause removes
     * every row of the user table, not just uName's row.
     */
    private void ClearDB() {
        Cursor hostCursor = read.rawQuery("select * from user", null);

        if (hostCursor != null) {
            write.delete("user", null, null);
            Log.i("ZhengZhouVideo", "用户信息清空");
        }
        hostCursor.close();
    }
}
