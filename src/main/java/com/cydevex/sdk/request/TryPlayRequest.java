/*
 * Builds parameters for a try-play log entry: user_id, img_id and img_title join the base JSON,
 * which is encrypted via AesUtils into p next to ct "log", ac "try_play" and ts. ct equals
 * EvaluateRequest's, so ac is what tells the two apart. Exceptions are logged and yield null.
 */
package com.cydevex.sdk.request;

import android.content.Context;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.encryption.AesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TryPlayRequest extends BaseRequest {

    private String userId;
    private int imgId;
    private String imgTitle;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public String getImgTitle() {
        return imgTitle;
    }

    public void setImgTitle(String imgTitle) {
        this.imgTitle = imgTitle;
    }

    @Override
    protected Map<String, String> buildParams(Context context) {
        Map<String, String> paramsMap = null;
        try {
            JSONObject jsonObj = buildBaseParams(context);
            jsonObj.put("user_id", getUserId());
            // imgId is an int and defaults to 0, while an unset userId or imgTitle is null and
            // drops its key from the JSON.
            jsonObj.put("img_id", getImgId());
            jsonObj.put("img_title", getImgTitle());

            String json = jsonObj.toString();

            LogUtils.d("请求参数:" + json);

            paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "log");
            paramsMap.put("ac", "try_play");
            paramsMap.put("ts", timestamp);
            paramsMap.put("p", AesUtils.encrypt(json, aesKey));
        } catch (Exception e) {
            LogUtils.e(e);
            paramsMap = null;
        }

        return paramsMap;
    }
}
