/*
 * Builds paged tweet-list parameters: page joins the base JSON, which is logged and encrypted via
 * AesUtils into p next to ct "tweet" and ts.
 */
package com.cydevex.sdk.request;

import android.content.Context;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.encryption.AesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TweetRequest extends BaseRequest {

    private int page;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    protected Map<String, String> buildParams(Context context) {
        Map<String, String> paramsMap = null;
        try {
            JSONObject jsonObj = buildBaseParams(context);
            jsonObj.put("page", getPage());
            String json = jsonObj.toString();

            LogUtils.d("请求参数:" + json);

            paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "tweet");
            paramsMap.put("ts", timestamp);
            paramsMap.put("p", AesUtils.encrypt(json, aesKey));
        } catch (JSONException e) {
            LogUtils.e(e);
            paramsMap = null;
        }

        return paramsMap;
    }
}
