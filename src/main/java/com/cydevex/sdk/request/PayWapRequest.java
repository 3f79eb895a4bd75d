/*
 * Builds payment parameters and turns them into a URL. buildParams copies the PayInfoBean's order
 * and role fields, plus the app's package and name, into the base JSON. It then encrypts that JSON
 * via AesUtils into p next to ct "wap" and ts, and buildUrl passes the map to the inherited
 * two-argument buildUrl. setPayInfo must be called first: otherwise the first payInfo access
 * throws a NullPointerException, which the catch turns into a null map.
 */
package com.cydevex.sdk.request;

import android.content.Context;

import cn.draritro.tools.AppUtils;
import cn.draritro.tools.LogUtils;
import cn.draritro.tools.encryption.AesUtils;

import com.cydevex.sdk.entity.PayInfoBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayWapRequest extends BaseRequest {

    private String userId;
    private PayInfoBean payInfo;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPayInfo(PayInfoBean payInfo) {
        this.payInfo = payInfo;
    }

    @Override
    protected Map<String, String> buildParams(Context context) {
        Map<String, String> paramsMap = null;
        try {

            JSONObject jsonObj = buildBaseParams(context);

            jsonObj.put("user_id", getUserId());
            // Fields are read from the stored bean reference at build time, so changes made to the
            // bean after setPayInfo still show up.
            jsonObj.put("server_id", payInfo.getServerId());
            jsonObj.put("server_name", payInfo.getServerName());
            jsonObj.put("role_id", payInfo.getRoleId());
            jsonObj.put("role_name", payInfo.getRoleName());
            jsonObj.put("amount", payInfo.getAmount());
            jsonObj.put("amount_type", payInfo.getAmountType());
            jsonObj.put("product_id", payInfo.getProductId());
            jsonObj.put("product_name", payInfo.getProductName());
            jsonObj.put("rh_order_id", payInfo.getRhOrderId());
            jsonObj.put("notify_url", payInfo.getNotifyUrl());
            jsonObj.put("timestamp", payInfo.getTimestamp());
            jsonObj.put("app_package", AppUtils.getPackgeName(context));
            jsonObj.put("app_name", AppUtils.getAppName(context));

            String json = jsonObj.toString();

            LogUtils.d("请求参数:" + json);

            paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "wap");
            paramsMap.put("ts", timestamp);
            paramsMap.put("p", AesUtils.encrypt(json, aesKey));
        } catch (Exception e) {
            LogUtils.e(e);
            paramsMap = null;
        }

        return paramsMap;
    }

    public String buildUrl(Context context) {
        // A failed build gives a null map, and it is passed on unchanged.
        return buildUrl(context, buildParams(context));
    }
}
