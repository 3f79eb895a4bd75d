/*
 * Builds login parameters: user_id is added to the base JSON, which is logged and then encrypted
 * via AesUtils into p. It sits next to ct "user", ac "login" and ts. Exceptions are logged and
 * make the method return null.
 */
package com.cydevex.sdk.request;

import android.content.Context;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.encryption.AesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginRequest extends BaseRequest {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    protected Map<String, String> buildParams(Context context) {
        Map<String, String> paramsMap = null ;
        try {
            JSONObject jsonObj = buildBaseParams(context);
            // If setUserId was never called, putting null removes the key, so the JSON carries no
            // user_id.
            jsonObj.put("user_id", getUserId());

            String json = jsonObj.toString();
            LogUtils.d("请求参数:" + json);

            paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "user");
            paramsMap.put("ac", "login");
            paramsMap.put("ts", timestamp);
            paramsMap.put("p", AesUtils.encrypt(json, aesKey));
        } catch (Exception e) {
            LogUtils.e(e);
            paramsMap = null;
        }

        return paramsMap;
    }
}
