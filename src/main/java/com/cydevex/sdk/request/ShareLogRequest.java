/*
 * Builds the encrypted query that logs a share, adding user_id, status and type to the base device
 * JSON and sending it with ct log and ac share.
 */
package com.cydevex.sdk.request;

import android.content.Context;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.encryption.AesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 分享日志
 */
public class ShareLogRequest extends BaseRequest {

    private String userId;
    private int status;//分享状态
    private int type;//分享类型

    @Override
    protected Map<String, String> buildParams(Context context) {
        Map<String, String> params = null;
        try {
            JSONObject jsonObject = buildBaseParams(context);
            jsonObject.put("user_id", getUserId());
            // status and type are ints, so an unset one is sent as 0 rather than left out.
            jsonObject.put("status", getStatus());
            jsonObject.put("type", getType());
            String content = jsonObject.toString();
            LogUtils.d("请求参数:" + content);
            params = new HashMap<>();
            params.put("ct", "log");
            params.put("ac", "share");
            params.put("ts", timestamp);
            // Encrypted with the aesKey set during buildBaseParams above.
            params.put("p", AesUtils.encrypt(content, aesKey));
        } catch (Exception e) {
            // Any failure returns null, reported as 405 by BaseRequest.
            LogUtils.e(e);
            params = null;
        }
        return params;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
