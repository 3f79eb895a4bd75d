/*
 * Builds parameters for receiving a gift: gift_id and user_id join the base JSON, which is
 * encrypted via AesUtils into p. The ct "gift", ac "receive" and ts entries stay unencrypted. Any
 * failure is logged and makes the result null.
 */
package com.cydevex.sdk.request;

import android.content.Context;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.encryption.AesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GiftRequest extends BaseRequest {

    private String userId;
    private int giftId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    @Override
    protected Map<String, String> buildParams(Context context) {
        Map<String, String> paramsMap = null;
        try {
            JSONObject jsonObj = buildBaseParams(context);
            // giftId is an int, so an unset id is sent as 0, while an unset userId drops user_id
            // because putting null removes the key.
            jsonObj.put("gift_id", getGiftId());
            jsonObj.put("user_id", getUserId());

            String json = jsonObj.toString();

            LogUtils.d("请求参数:" + json);

            paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "gift");
            paramsMap.put("ac", "receive");
            paramsMap.put("ts", timestamp);
            paramsMap.put("p", AesUtils.encrypt(json, aesKey));
        } catch (Exception e) {
            LogUtils.e(e);
            paramsMap = null;
        }

        return paramsMap;
    }


}
