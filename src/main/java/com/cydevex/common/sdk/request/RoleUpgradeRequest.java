/*
 * Reports a role level-up with the same payload fields as the login request: the common fields,
 * role server, id, name, level and balance, user id and uuid. These are encrypted into p and sent
 * with ct role, ac upgrade and the session token in ts.
 */
package com.cydevex.common.sdk.request;

import android.content.Context;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.encryption.AesUtils;

import com.cydevex.common.sdk.entity.CommonRoleBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏角色升级上报
 */
public class RoleUpgradeRequest extends BaseRequest {

    private CommonRoleBean roleBean;
    private String userId;
    private String uuid;

    @Override
    protected Map<String, String> buildParams(Context context) {
        try {
            // Sets requestToken and aesKey for this call, so it must come before they are read for
            // ts and p.
            JSONObject params = buildCommonParams(context);
            // Needs setRoleBean called beforehand. A null roleBean throws, the catch returns null,
            // and the request ends as failure 405 without network traffic.
            params.put("server_id", roleBean.getServerId());
            params.put("server_name", roleBean.getServerName());
            params.put("role_id", roleBean.getRoleId());
            params.put("role_name", roleBean.getRoleName());
            params.put("role_level", roleBean.getRoleLevel());
            params.put("balance", roleBean.getBalance());
            params.put("user_id", getUserId());
            params.put("uuid", getUuid());
            String jsonData = params.toString();
            LogUtils.d("请求参数:" + jsonData);

            Map<String, String> map = new HashMap<>();
            map.put("ct", "role");
            // Only this ac value tells the server that this is an upgrade rather than a login,
            // since the payload fields match.
            map.put("ac", "upgrade");
            map.put("ts", requestToken);
            map.put("p", AesUtils.encrypt(jsonData, aesKey));
            return map;
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }

    public void setRoleBean(CommonRoleBean roleBean) {
        this.roleBean = roleBean;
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
