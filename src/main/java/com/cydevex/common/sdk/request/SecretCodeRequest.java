/*
 * Sends a secret code for the user. The common fields, the code, the user id and the uuid are
 * encrypted with the session key into p, and sent with ct secret, ac secret and the session token
 * in ts. The logged copy of the parameters leaves the code out.
 */
package com.cydevex.common.sdk.request;

import android.content.Context;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.encryption.AesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SecretCodeRequest extends BaseRequest {

    private String secretCode;
    private String userId;
    private String uuid;

    @Override
    protected Map<String, String> buildParams(Context context) {
        try {
            // Refreshes requestToken and aesKey, which are read below for ts and p.
            JSONObject params = buildCommonParams(context);
            params.put("secret_code", getSecretCode());
            params.put("user_id", getUserId());
            params.put("uuid", getUuid());
            String jsonData = params.toString();
            // 日志中不输出密令
            JSONObject logObject = new JSONObject(jsonData);
            logObject.remove("secret_code");
            LogUtils.d("请求参数:" + logObject);

            Map<String, String> map = new HashMap<>();
            map.put("ct", "secret");
            map.put("ac", "secret");
            map.put("ts", requestToken);
            // p is encrypted from jsonData, which still contains secret_code. A parse or
            // encryption error is caught below and returns null, reported as 405.
            map.put("p", AesUtils.encrypt(jsonData, aesKey));
            return map;
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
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

    public String getSecretCode() {
        return secretCode;
    }

    public void setSecretCode(String secretCode) {
        this.secretCode = secretCode;
    }
}
