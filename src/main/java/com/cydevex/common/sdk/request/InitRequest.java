/*
 * Builds the init request parameters. Only the inherited common JSON fields are sent. They are
 * encrypted under aesKey as p, alongside ct set to init and the inherited requestToken as ts.
 * Unlike the other requests, this one adds no ac key. Any exception is logged and makes
 * buildParams return null.
 */
package com.cydevex.common.sdk.request;

import android.content.Context;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.encryption.AesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InitRequest extends BaseRequest {

    @Override
    protected Map<String, String> buildParams(Context context) {
        try {
            JSONObject jsonObject = buildCommonParams(context);
            String json = jsonObject.toString();
            LogUtils.d("请求参数:" + json);

            Map<String, String> params = new HashMap<>();
            params.put("ct", "init");
            params.put("ts", requestToken);
            params.put("p", AesUtils.encrypt(json, aesKey));
            return params;
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }
}
