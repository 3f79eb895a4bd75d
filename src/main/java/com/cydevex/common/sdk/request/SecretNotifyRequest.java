/*
 * Builds the parameters for reporting a secret code with an order. The user id, the uuid, the
 * order id and the secret code are added to the inherited common JSON. The full JSON is encrypted
 * under aesKey as p, with ct, ac and the inherited requestToken as ts. The log line uses a copy
 * without the secret code. The setters must run before buildParams.
 */
package com.cydevex.common.sdk.request;

import android.content.Context;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.encryption.AesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 密保上报
 */
public class SecretNotifyRequest extends BaseRequest {

    private String userId;
    private String uuid;
    private String orderId;
    private String secretCode;

    @Override
    protected Map<String, String> buildParams(Context context) {
        try {
            JSONObject jsonObject = buildCommonParams(context);
            jsonObject.put("user_id", getUserId());
            jsonObject.put("uuid", getUuid());
            jsonObject.put("order_id", getOrderId()); // 订单id
            jsonObject.put("secret_code", getSecretCode()); // 密保code

            String json = jsonObject.toString();
            // 日志中不输出密保code
            JSONObject logObject = new JSONObject(json);
            logObject.remove("secret_code");
            LogUtils.d("请求参数:" + logObject);

            Map<String, String> params = new HashMap<>();
            params.put("ct", "secret");
            params.put("ac", "secret_notify");
            params.put("ts", requestToken);
            // This encrypts the original string, so the secret code is still sent to the server.
            params.put("p", AesUtils.encrypt(json, aesKey));
            return params;
        } catch (Exception e) {
            // Errors are logged, and the method returns null.
            LogUtils.e(e);
            return null;
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSecretCode() {
        return secretCode;
    }

    public void setSecretCode(String secretCode) {
        this.secretCode = secretCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
