// Stand-in for Tencent's QQ Connect SDK (com.tencent.connect): the QQ user profile, answered at once
// as {"ret":0,"figureurl_2":""}.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        try {
            listener.onComplete(new JSONObject("{\"ret\":0,\"figureurl_2\":\"\"}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
