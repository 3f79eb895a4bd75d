/*
 * Sends only the base device JSON, encrypted, with ct share and no ac parameter; it has no fields
 * of its own.
 */
package com.cydevex.sdk.request;

import android.content.Context;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.encryption.AesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 分享
 */
public class ShareRequest extends BaseRequest {

    @Override
    protected Map<String, String> buildParams(Context context) {
        Map<String, String> params = null;
        try {
            JSONObject jsonObject = buildBaseParams(context);
            String content = jsonObject.toString();
            LogUtils.d("请求参数:" + content);
            params = new HashMap<>();
            params.put("ct", "share");
            params.put("ts", timestamp);
            params.put("p", AesUtils.encrypt(content, aesKey));
        } catch (Exception e) {
            LogUtils.e(e);
            params = null;
        }
        return params;
    }
}
