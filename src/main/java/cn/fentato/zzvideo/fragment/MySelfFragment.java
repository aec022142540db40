/*
 * Shows the personal page: the user's name and avatar when logged in, or login and register
 * buttons otherwise, plus entries to settings, collection and history screens. The user name comes
 * from the local user database on start and each resume, from the login screen's result, or from a
 * "postUserName" broadcast, and each of these paths ends in initUserInfo, which switches the views
 * and fetches the profile from the server. The broadcast receiver is registered in initView and
 * unregistered in onDestroyView, where the database helper is also closed.
 */
package cn.fentato.zzvideo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.activity.CollectActivity;
import cn.fentato.zzvideo.activity.HistoryActivity;
import cn.fentato.zzvideo.activity.LoginActivity;
import cn.fentato.zzvideo.activity.RegisterActivity;
import cn.fentato.zzvideo.activity.SettingActivity;
import cn.fentato.zzvideo.application.AppConstant;
import cn.fentato.zzvideo.db.UserHelper;
import cn.fentato.zzvideo.utils.AndroidUtil;
import cn.fentato.zzvideo.utils.ImmersiveStateUtil;
import cn.fentato.zzvideo.utils.JsonUtils;
import cn.fentato.zzvideo.utils.PortUtils;
import cn.fentato.zzvideo.widgets.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MySelfFragment extends Fragment implements View.OnClickListener {
    /**
     * Used as the request code when starting login and as the result code that onActivityResult
     * accepts.
     */
    public static  int RESULT_CODE = 200;
    private TextView btnToLogin, btnToRegister;
    private CircleImageView infoHead;
    private TextView infoName;
    private LinearLayout btn;
    private UserHelper helper;
    private SQLiteDatabase read;
    private String uName;
    private IntentFilter intentFilter;
    /**
     * Seconds since the epoch, taken once when the fragment object is created; every profile
     * request reuses it in both the sign and the timestamp.
     */
    long time = System.currentTimeMillis() / 1000;
    private LinearLayout signLayout;
    private View view;
    RelativeLayout btn_collection, btn_history, btn_fact, btn_voice, btn_character_recognition, btn_translation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_self, container, false);
        //状态栏颜色沉浸策略(顶部)
        ImmersiveStateUtil.setImmersiveState(getActivity(), 0);
        initView(view);
        return view;
    }

    private void initView(View view) {
        btnToLogin = (TextView) view.findViewById(R.id.btn_to_login);
        btnToRegister = (TextView) view.findViewById(R.id.btn_to_register);
        infoName = (TextView) view.findViewById(R.id.myself_name);
        infoHead = (CircleImageView) view.findViewById(R.id.myself_head);
        btn = (LinearLayout) view.findViewById(R.id.btn);
        signLayout = (LinearLayout) view.findViewById(R.id.signLayout);
        btn_collection = (RelativeLayout) view.findViewById(R.id.btn_collection);
        btn_history = (RelativeLayout) view.findViewById(R.id.btn_history);
        btn_fact = (RelativeLayout) view.findViewById(R.id.btn_fact);

        // Same local "user" database as the comment list; read stays open until onDestroyView
        // closes the helper.
        helper = new UserHelper(getActivity(), "user",null,1);
        read = helper.getReadableDatabase();
        uName = UserHelper.getUserName(read);
        Log.i("ZhengZhouVideo", "uName==\t\t" + uName);
        btnToLogin.setOnClickListener(this);
        btnToRegister.setOnClickListener(this);
        infoHead.setOnClickListener(this);
        btn_collection.setOnClickListener(this);
        btn_history.setOnClickListener(this);
        btn_fact.setOnClickListener(this);

//        注册广播
         receiveUserName = new ReceiveUserName();
         // Listens for the "postUserName" action, whose "userName" extra carries the new user
         // name.
         intentFilter = new IntentFilter("postUserName");
        // Registered on the activity for each created view and unregistered in onDestroyView,
        // keeping the two in pairs.
        getActivity().registerReceiver(receiveUserName,intentFilter);

        initUserInfo();
    }

    /**
     * 如果用户已登录,就显示用户信息；
     * 否则显示登陆和注册按钮
     *
     */
    private void initUserInfo() {
        // A null name means no one is logged in; the buttons and the default head image are shown
        // instead.
        if (uName != null) {
            btn.setVisibility(View.GONE);
            infoName.setVisibility(View.VISIBLE);
            getUserInfo(PortUtils.GET_USER_INFO, uName);
        } else {
            infoName.setVisibility(View.GONE);
            btn.setVisibility(View.VISIBLE);
            infoHead.setImageResource(R.mipmap.head);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myself_head:
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_to_register:
                startActivity(new Intent(getActivity(), RegisterActivity.class));
                break;
            case R.id.btn_to_login:
                // Started for a result so the returned user name can refresh the page at once.
                startActivityForResult(new Intent(getActivity(), LoginActivity.class),RESULT_CODE);
                break;
            case R.id.btn_collection:
                startActivity(new Intent(getActivity(), CollectActivity.class));
                break;
            case R.id.btn_history:
                startActivity(new Intent(getActivity(), HistoryActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 is handled; the returned intent is then expected to carry
        // "userName".
        if(resultCode == RESULT_CODE){
            uName= data.getStringExtra("userName");
            Log.i("ZhengZhouVideo", "userName==\t\t" + uName);
            initUserInfo();
        }
    }
    private void getUserInfo(String urlPath, final String userName) {
        RequestParams params = new RequestParams(urlPath);
        // The sign is the MD5 of a fixed prefix, the timestamp and the phone, sent along with that
        // same timestamp.
        params.addBodyParameter("sign", MD5.md5("YOUR_SIGN_SECRET" + time + userName));
        params.addBodyParameter("timestamp", String.valueOf(time));
        params.addBodyParameter("phone", userName);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("ZhengZhouVideo", "用户资料==="+result);
                try {
                    // The profile is the "mytest" object; UserName and pic arrive URL-encoded in
                    // UTF-8 and are decoded before use.
                    JSONObject object= JsonUtils.getJSONObjectFromJson(result,"mytest");
                    String UserName= URLDecoder.decode(object.getString("UserName"),"UTF-8");
                    String pic= URLDecoder.decode(object.getString("pic"),"UTF-8");
                    infoName.setText(UserName);
                    // A pic containing "http" is loaded as a full address; otherwise it is a
                    // relative path, so "head.jpg" becomes BASE_IMG + "head.jpg".
                    if(AndroidUtil.containsAny(pic,"http")){
                        x.image().bind(infoHead,pic, AppConstant.HeadOptons);
                    }else
                    x.image().bind(infoHead,PortUtils.BASE_IMG+pic, AppConstant.HeadOptons);
                } catch (UnsupportedEncodingException e) {
                    // A decode or JSON failure keeps the previous name and image.
                    e.printStackTrace();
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

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the stored user name each time so logins and logouts from other screens update
        // the page.
        uName = UserHelper.getUserName(read);
        Log.i("ZhengZhouVideo", "uName==\t\t" + uName);
            initUserInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in initView; closing the helper also closes the read database.
        getActivity().unregisterReceiver(receiveUserName);
        helper.close();
    }

    private ReceiveUserName receiveUserName;
    class ReceiveUserName extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Ignores a missing or empty name, so the page switches only to a non-empty user.
            if(intent.getStringExtra("userName")!=null&&!intent.getStringExtra("userName").equals("")){
                uName=intent.getStringExtra("userName");
                initUserInfo();
            }

        }
    }
}
