/*
 * Builds the parameters for an order check. All the payment fields, including the user ids,
 * server, role, amount, order ids, product, notify URL and callback info, are copied from one
 * CommonPayValidateBean into the inherited common JSON. The result is sent encrypted under aesKey
 * as p, with ct, ac and the inherited requestToken as ts. setPayValidate must be called before
 * buildParams runs.
 */
package com.cydevex.common.sdk.request;

import android.content.Context;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.encryption.AesUtils;

import com.cydevex.common.sdk.entity.CommonPayValidateBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 补单
 */
public class PayCheckRequest extends BaseRequest {

    /**
     * Must be non-null when buildParams runs; otherwise the first getter throws, the catch logs
     * it, and null is returned.
     */
    private CommonPayValidateBean payValidate;

    @Override
    protected Map<String, String> buildParams(Context context) {
        try {
            JSONObject json = buildCommonParams(context);
            // user_id takes the channel user id and uuid takes the common user id, both from the
            // same bean.
            json.put("user_id", payValidate.getChannelUserId());
            json.put("uuid", payValidate.getCommonUserId());
            json.put("server_id", payValidate.getServerId()); // 服务器
            json.put("server_name", payValidate.getServerName()); // 服务器
            json.put("role_id", payValidate.getRoleId()); // 角色id
            json.put("role_name", payValidate.getRoleName()); // 角色名称
            json.put("amount", payValidate.getAmount());
            json.put("amount_type", payValidate.getAmountType());
            json.put("order_id", payValidate.getOrderId()); // 订单号
            // Both the order_id and the sdk_order_id of the bean are sent, so the server can match
            // either one.
            json.put("sdk_order_id", payValidate.getSdkOrderId());
            json.put("cp_product_id", payValidate.getCpProductId());
            json.put("notify_url", payValidate.getNotifyUrl());
            json.put("callback_info", payValidate.getCallbackInfo());
            String jsonString = json.toString();
            LogUtils.d("请求参数:" + jsonString);

            Map<String, String> params = new HashMap<>();
            params.put("ct", "pay");
            params.put("ac", "pay_check");
            params.put("ts", requestToken);
            // Only the encrypted JSON is sent; the plain text is written to the debug log just
            // before.
            params.put("p", AesUtils.encrypt(jsonString, aesKey));
            return params;
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }

    public void setPayValidate(CommonPayValidateBean payValidate) {
        this.payValidate = payValidate;
    }
}
