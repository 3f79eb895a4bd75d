/*
 * Builds the login request parameters: the user id, the uuid and the token are added to the
 * inherited common JSON. The full JSON, token included, is encrypted with aesKey into p, next to
 * ct, ac and the inherited requestToken as ts. The logged copy has the token removed. Callers set
 * all three fields through the setters before buildParams runs.
 */
package com.cydevex.common.sdk.request;

import android.content.Context;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.encryption.AesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginRequest extends BaseRequest {

    private String userId;
    private String uuid;
    private String token;


    @Override
    protected Map<String, String> buildParams(Context context) {
        try {
            JSONObject jsonObject = buildCommonParams(context);
            jsonObject.put("user_id", getUserId());
            jsonObject.put("uuid", getUuid());
            jsonObject.put("token", getToken());
            String json = jsonObject.toString();
            // 日志中不输出token
            JSONObject logObject = new JSONObject(json);
            logObject.remove("token");
            LogUtils.d("请求参数:" + logObject);

            Map<String, String> params = new HashMap<>();
            params.put("ct", "user");
            params.put("ac", "login");
            params.put("ts", requestToken);
            // This encrypts the original string, not logObject, so the token is still sent.
            params.put("p", AesUtils.encrypt(json, aesKey));
            return params;
        } catch (Exception e) {
            // A parse or encryption failure is logged, and null is returned.
            LogUtils.e(e);
            return null;
        }
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
