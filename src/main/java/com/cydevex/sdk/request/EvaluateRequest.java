/*
 * Builds the parameters for an evaluate log call: user_id is added to the base JSON from
 * buildBaseParams, and the JSON is encrypted via AesUtils with the inherited aesKey into p. It is
 * sent next to plain ct, ac and ts entries. Any exception is logged and the method returns null.
 */
package com.cydevex.sdk.request;

import android.content.Context;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.encryption.AesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EvaluateRequest extends BaseRequest {

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    protected Map<String, String> buildParams(Context context) {
        Map<String, String> paramsMap = null;
        try {
            JSONObject jsonObj = buildBaseParams(context);
            // If setUserId was never called, putting null removes the key, so user_id is absent.
            jsonObj.put("user_id", getUserId());

            String json = jsonObj.toString();

            LogUtils.d("请求参数:" + json);

            paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "log");
            paramsMap.put("ac", "evaluate");
            paramsMap.put("ts", timestamp);
            paramsMap.put("p", AesUtils.encrypt(json, aesKey));
        } catch (Exception e) {
            LogUtils.e(e);
            paramsMap = null;
        }

        return paramsMap;
    }
}
