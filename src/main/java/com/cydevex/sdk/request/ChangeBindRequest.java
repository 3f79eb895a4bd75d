/*
 * Builds the encrypted query for a change-of-binding call. The bind fields and the code trio go
 * into the base device JSON, which is encrypted and sent with ct user and ac change.
 */
package com.cydevex.sdk.request;

import android.content.Context;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.encryption.AesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 更换绑定
 */
public class ChangeBindRequest extends BaseRequest {

    private String bindUid; //绑定类型对应的用户标识
    private String bindType; //绑定类型
    private String bindUser; //绑定用户标识
    private String code;
    private String codeSign;
    private String codeTimeout; //超时时间

    @Override
    protected Map<String, String> buildParams(Context context) {
        Map<String, String> params = null;
        try {
            JSONObject jsonObject = buildBaseParams(context);
            // Unlike bind and unbind, no user_id is sent. Null fields are left out of the JSON by
            // put.
            jsonObject.put("bind_uid", getBindUid());
            jsonObject.put("bind_type", getBindType());
            jsonObject.put("bind_user", getBindUser());
            jsonObject.put("code", getCode());
            jsonObject.put("code_sign", getCodeSign());
            jsonObject.put("code_timeout", getCodeTimeout());
            String content = jsonObject.toString();
            LogUtils.d("请求参数:" + content);
            params = new HashMap<>();
            params.put("ct", "user");
            params.put("ac", "change");
            params.put("ts", timestamp);
            // p carries the full JSON encrypted with the key sampled from the digest of ts.
            params.put("p", AesUtils.encrypt(content, aesKey));
        } catch (Exception e) {
            LogUtils.e(e);
            params = null;
        }
        return params;
    }

    /**
     * Values reach the JSON only through these getters.
     */
    public String getBindUid() {
        return bindUid;
    }

    public void setBindUid(String bindUid) {
        this.bindUid = bindUid;
    }

    public String getBindType() {
        return bindType;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public String getBindUser() {
        return bindUser;
    }

    public void setBindUser(String bindUser) {
        this.bindUser = bindUser;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeSign() {
        return codeSign;
    }

    public void setCodeSign(String codeSign) {
        this.codeSign = codeSign;
    }

    public String getCodeTimeout() {
        return codeTimeout;
    }

    public void setCodeTimeout(String codeTimeout) {
        this.codeTimeout = codeTimeout;
    }
}
