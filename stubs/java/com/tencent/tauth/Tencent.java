// Stand-in for Tencent's QQ Connect SDK (com.tencent.tauth): QQ sign-in. login() answers at once with an
// access_token, expires_in and an openid made here, kept in SharedPreferences per appId (same device, same openid).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private final String appId;
    private final Context context;
    private String accessToken;
    private String openId;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /**
     * Empty here, while the SDK's version hands the login activity result to the listener; this
     * stub's login() has already answered.
     */
    public static void handleResultData(Intent data, IUiListener listener) {
    }

    private static String hex32() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    /**
     * Always false here, while the SDK reports whether a token is set and not yet expired.
     */
    public boolean isSessionValid() {
        return false;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        SharedPreferences sp = context.getSharedPreferences("tencent_qq_login", Context.MODE_PRIVATE);
        String openid = sp.getString("openid_" + appId, null);
        if (openid == null) {
            openid = hex32();
            sp.edit().putString("openid_" + appId, openid).commit();
        }
        try {
            JSONObject object = new JSONObject();
            object.put("access_token", hex32());
            object.put("expires_in", 7776000);
            object.put("openid", openid);
            listener.onComplete(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public QQToken getQQToken() {
        return new QQToken(appId, accessToken, openId);
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
    }
}
