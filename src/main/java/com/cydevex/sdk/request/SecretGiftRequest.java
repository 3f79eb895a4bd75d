/*
 * Builds parameters for claiming a gift by code: gift_code and user_id are added to the base JSON,
 * which is logged and encrypted via AesUtils with the inherited key into p. It is sent with ct
 * "secret", ac "gift" and ts. Any exception leaves the method returning null.
 */
package com.cydevex.sdk.request;

import android.content.Context;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.encryption.AesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 领取暗号礼包参数
 */
public class SecretGiftRequest extends BaseRequest {

    private String giftCode;
    private String userId;

    @Override
    protected Map<String, String> buildParams(Context context) {
        Map<String, String> paramsMap = null;
        try {

            JSONObject jsonObj = buildBaseParams(context);

            // A field left unset is null, and putting null removes the key, so the JSON then lacks
            // that field rather than holding an empty value.
            jsonObj.put("gift_code", getGiftCode());
            jsonObj.put("user_id", getUserId());

            String json = jsonObj.toString();

            LogUtils.d("请求参数:" + json);

            paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "secret");
            paramsMap.put("ac", "gift");
            paramsMap.put("ts", timestamp);
            paramsMap.put("p", AesUtils.encrypt(json, aesKey));
        } catch (Exception e) {
            LogUtils.e(e);
            paramsMap = null;
        }
        return paramsMap;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGiftCode() {
        return giftCode;
    }

    public void setGiftCode(String giftCode) {
        this.giftCode = giftCode;
    }
}
