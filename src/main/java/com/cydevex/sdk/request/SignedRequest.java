/*
 * Appends encrypted user parameters to an existing URL. buildParams encrypts the base JSON with
 * user_id via AesUtils into p next to ts, and buildSignedUrl adds each map entry to the given URL.
 * Unlike the other requests, no ct or ac is set and the JSON is not logged.
 */
package com.cydevex.sdk.request;

import android.content.Context;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.encryption.AesUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 为链接追加加密用户参数的请求
 */
public class SignedRequest extends BaseRequest {

    private String userId;

    @Override
    protected Map<String, String> buildParams(Context context) {
        Map<String, String> paramsMap = null;
        try {

            JSONObject jsonObj = buildBaseParams(context);
            jsonObj.put("user_id", getUserId());
            String json = jsonObj.toString();
            paramsMap = new HashMap<String, String>();
            paramsMap.put("ts", timestamp);
            paramsMap.put("p", AesUtils.encrypt(json, aesKey));
        } catch (Exception e) {
            LogUtils.e(e);
            paramsMap = null;
        }

        return paramsMap;
    }

    public String buildSignedUrl(Context context, String baseUrl) {
        return appendQueryString(buildParams(context), baseUrl);
    }

    private String appendQueryString(Map<String, String> params, String baseUrl) {
        // A null map from a failed build leaves baseUrl unchanged.
        if (params != null) {
            Iterator<String> it = params.keySet().iterator();
            // Every entry, the first included, starts with "&", so a well-formed query results
            // only when baseUrl already has one: "page?a=1" becomes "page?a=1&ts=...&p=...", with
            // ts and p in HashMap order.
            StringBuffer url = new StringBuffer();
            while (it.hasNext()) {
                String key = it.next();
                String value = params.get(key);
                url.append("&");
                url.append(key);
                url.append("=");
                url.append(value);
            }
            baseUrl += url.toString();
        }
        return baseUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
