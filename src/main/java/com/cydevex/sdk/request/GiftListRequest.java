/*
 * Builds gift-list parameters from the base JSON alone. The JSON is logged, encrypted via AesUtils
 * with the inherited aesKey into p, and paired with an unencrypted ct of "gift" (no ac) and the
 * inherited timestamp as ts. Any exception is logged and yields null.
 */
package com.cydevex.sdk.request;

import android.content.Context;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.encryption.AesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GiftListRequest extends BaseRequest {

    @Override
    protected Map<String, String> buildParams(Context context) {
        Map<String, String> paramsMap = null;
        try {

            JSONObject jsonObj = buildBaseParams(context);
            String json = jsonObj.toString();

            LogUtils.d("请求参数:" + json);

            paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "gift");
            paramsMap.put("ts", timestamp);
            paramsMap.put("p", AesUtils.encrypt(json, aesKey));
        } catch (Exception e) {
            LogUtils.e(e);
            paramsMap = null;
        }
        return paramsMap;
    }

}
