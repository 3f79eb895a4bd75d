/*
 * Builds the parameters for a payment order. buildParams adds the user ids, the role and server
 * details, the amount, the product details, the notify URL and the callback info from a
 * CommonPayInfoBean to the inherited common JSON. It also adds the package name and app name, read
 * from the Context. The JSON is encrypted with aesKey into p and sent with ct, ac and the
 * inherited requestToken as ts. The user ids and payInfo are set through the setters first.
 */
package com.cydevex.common.sdk.request;

import android.content.Context;

import cn.draritro.tools.AppUtils;
import cn.draritro.tools.LogUtils;
import cn.draritro.tools.encryption.AesUtils;

import com.cydevex.common.sdk.entity.CommonPayInfoBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取支付订单
 */
public class PayOrderRequest extends BaseRequest {

    /**
     * Set separately through setUserId, not taken from payInfo.
     */
    private String userId;
    private String uuid;
    /**
     * Required: if it is null, the first payInfo call throws and buildParams returns null.
     */
    private CommonPayInfoBean payInfo;

    @Override
    protected Map<String, String> buildParams(Context context) {
        try {
            JSONObject jsonObject = buildCommonParams(context);
            jsonObject.put("user_id", getUserId()); // 用户id
            jsonObject.put("uuid", getUuid()); // 全局用户id
            jsonObject.put("server_id", payInfo.getServerID());
            jsonObject.put("server_name", payInfo.getServerName());
            jsonObject.put("role_id", payInfo.getRoleID());
            jsonObject.put("role_name", payInfo.getRoleName());
            jsonObject.put("amount", payInfo.getAmount());
            jsonObject.put("amount_type", payInfo.getAmountType());
            jsonObject.put("cp_product_id", payInfo.getCpProductID());
            jsonObject.put("product_name", payInfo.getProductName());
            jsonObject.put("product_desc", payInfo.getProductDesc());
            jsonObject.put("notify_url", payInfo.getNotifyUrl());
            jsonObject.put("callback_info", payInfo.getCallbackInfo());
            // These two values come from the Context passed to buildParams, not from payInfo.
            jsonObject.put("app_package", AppUtils.getPackgeName(context)); // 包名
            jsonObject.put("app_name", AppUtils.getAppName(context)); // 游戏名称

            String json = jsonObject.toString();
            LogUtils.d("请求参数:" + json);

            Map<String, String> params = new HashMap<>();
            params.put("ct", "pay");
            params.put("ac", "order");
            params.put("ts", requestToken);
            // Only the encrypted text is sent; the readable JSON is only logged at debug level.
            params.put("p", AesUtils.encrypt(json, aesKey));
            return params;
        } catch (Exception e) {
            // Any failure, including a null payInfo, is logged and turned into a null result.
            LogUtils.e(e);
            return null;
        }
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

    public void setPayInfo(CommonPayInfoBean payInfo) {
        this.payInfo = payInfo;
    }
}
