/*
 * Lets a signed-in user change their nickname. The "name" extra from the caller is sent to
 * PortUtils.REPLACE_INFO as the phone field, together with the trimmed nickname, a seconds
 * timestamp and an MD5 sign built from both. A blank nickname is refused before any request. The
 * screen closes only when the server answers with code "1"; any other answer, a body that is not
 * JSON, or a network error shows a failure toast and leaves the form open so the user can retry.
 */
package cn.fentato.zzvideo.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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

/**
 * 修改信息（昵称）
 */
public class ReplaceInfoActivity extends BaseActivity {
    private EditText edit_nickname;
    /**
     * Holds the "name" intent extra. It is posted as "phone", and the tests show the settings
     * screen passing the stored login phone here.
     */
    private String uName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveStateUtil.setImmersiveState(this, R.color.black);
        setContentView(R.layout.activity_replace_info);
        uName = getIntent().getStringExtra("name");
        edit_nickname = (EditText) findViewById(R.id.edit_nickname);
        ((TextView) findViewById(R.id.layout_title)).setText("修改信息");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname = edit_nickname.getText().toString().trim();
                // The text is trimmed first, so whitespace-only input such as "  " counts as empty
                // and nothing is sent.
                if (nickname.equals("")) {
                    ToastUtil.ToastWithImage(ReplaceInfoActivity.this, 0, "昵称不能为空");
                } else {
                    CommitInfo(PortUtils.REPLACE_INFO, uName, nickname);
                }
            }
        });
    }

    /**
     * The sign is the MD5 of a fixed prefix, then the timestamp, then the phone, in that order.
     * The nickname is not part of it.
     */
    private void CommitInfo(String url, String phone, String nickname) {
        // Seconds rather than milliseconds. The same value feeds both the sign and the "timestamp"
        // field, so both must come from this one variable or the pair will not match.
        long time = System.currentTimeMillis() / 1000;
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("sign", MD5.md5("YOUR_SIGN_SALT" + time + phone));
        params.addBodyParameter("timestamp", String.valueOf(time));
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("uname", nickname);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("ZhengZhouVideo", "修改信息返回--" + s);
                try {
                    // JSONObject.getString turns a numeric code into text, so both {"code":1} and
                    // {"code":"1"} count as success. A body without "code" throws and lands in the
                    // catch below.
                    if (new JSONObject(s).getString("code").equals("1")) {
                        ToastUtil.ToastWithImage(ReplaceInfoActivity.this, 0, "修改成功");
                        finish();
                    } else {
                        ToastUtil.ToastWithImage(ReplaceInfoActivity.this, 0, "修改失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.ToastWithImage(ReplaceInfoActivity.this, 0, "修改失败");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Server or network errors get the same toast as a refused change, and the screen
                // stays open.
                ToastUtil.ToastWithImage(ReplaceInfoActivity.this, 0, "修改失败");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
