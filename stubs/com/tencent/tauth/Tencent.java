// Stand-in for QQ's com.tencent.tauth.Tencent (QQ SDK, not served). It plays the installed QQ app:
// login signs a user in and shareToQQ shares, each answering through the caller's listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Results are handed to the listener when the call is made, so no activity result carries one.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /**
     * Always true, unlike the QQ SDK, which checks the device.
     */
    public boolean isQQInstalled(Context context) {
        return true;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject result = new JSONObject();
        try {
            result.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            result.put("expires_in", "7776000");
            result.put("openid", UUID.randomUUID().toString().replace("-", "").toUpperCase());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onComplete(result);
        return 0;
    }

    public void logout(Context context) {
        token.setOpenId(null);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    /**
     * req_type 5 shares the image at imageLocalUrl; any other share needs a title and a targetUrl.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        boolean valid;
        if (params.getInt("req_type", 1) == 5) {
            String image = params.getString("imageLocalUrl");
            valid = !TextUtils.isEmpty(image) && new File(image).isFile();
        } else {
            valid = !TextUtils.isEmpty(params.getString("title")) && !TextUtils.isEmpty(params.getString("targetUrl"));
        }
        if (!valid) {
            listener.onError(new UiError("分享参数错误", params.toString()));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("ret", 0));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
