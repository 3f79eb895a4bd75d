// Stand-in for QQ's com.tencent.connect.UserInfo (QQ SDK, not served): the stand-in QQ answers the
// signed-in user's profile through the caller's listener.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject info = new JSONObject();
        try {
            if (token.isSessionValid()) {
                info.put("ret", 0);
                info.put("nickname", "QQ用户" + token.getOpenId().substring(0, 6));
            } else {
                info.put("ret", 100030);
                info.put("msg", "access_token无效");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onComplete(info);
    }
}
