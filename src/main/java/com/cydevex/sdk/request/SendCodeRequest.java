/*
 * Builds parameters for sending a code: phone, pos (taken from the position field) and user_id
 * join the base JSON. The JSON is logged and encrypted via AesUtils into p next to ct "send_code"
 * and ts.
 */
package com.cydevex.sdk.request;

import android.content.Context;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.encryption.AesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCodeRequest extends BaseRequest {

    private String phone;
    private String position;
    private String userId;

    @Override
    protected Map<String, String> buildParams(Context context) {
        Map<String, String> paramsMap = null;
        try {
            JSONObject jsonObj = buildBaseParams(context);
            jsonObj.put("phone", getPhone());
            jsonObj.put("pos", getPosition());
            jsonObj.put("user_id", getUserId());

            String json = jsonObj.toString();

            LogUtils.d("请求参数:" + json);

            paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "send_code");
            paramsMap.put("ts", timestamp);
            paramsMap.put("p", AesUtils.encrypt(json, aesKey));
        } catch (JSONException e) {
            LogUtils.e(e);
            paramsMap = null;
        }

        return paramsMap;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
