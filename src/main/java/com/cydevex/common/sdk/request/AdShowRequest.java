/*
 * Builds the form parameters for an ad-show report. buildParams starts from the inherited common
 * JSON and adds the user ids, the scene ids and type, the default-locale language, expand and, if
 * set, the role. These go into a map with fixed ct and ac values, the inherited requestToken as
 * ts, and the JSON encrypted with aesKey as p. Callers set the fields first through the setters.
 * The scene is required and the role optional.
 */
package com.cydevex.common.sdk.request;

import android.content.Context;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.encryption.AesUtils;

import com.cydevex.common.sdk.entity.CommonRoleBean;
import com.cydevex.common.sdk.entity.SceneBean;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广告展示上报
 */
public class AdShowRequest extends BaseRequest {

    private String userId;
    private String uuid;
    private SceneBean scene;

    private CommonRoleBean role;
    /**
     * Copied straight into the JSON; it stays 0 if setExpand is never called.
     */
    private int expand;

    @Override
    protected Map<String, String> buildParams(Context context) {
        try {
            JSONObject jsonObject = buildCommonParams(context);
            jsonObject.put("user_id", getUserId()); // 渠道用户id
            jsonObject.put("uuid", getUuid()); // 全局用户id
            // Requires a scene: a null here throws, and the catch returns null.
            jsonObject.put("cp_scene_id", getScene().getCpSceneId());
            jsonObject.put("scene_id", getScene().getSceneId()); // 广告id
            jsonObject.put("ad_type", getScene().getType()); // 广告类型
            jsonObject.put("game_language", Locale.getDefault().getLanguage()); // 游戏语言
            jsonObject.put("expand", getExpand());
            // Without a role, server_id, server_name, role_id and role_name are omitted rather
            // than sent blank.
            if (null != role) {
                jsonObject.put("server_id", getRole().getServerId());
                jsonObject.put("server_name", getRole().getServerName());
                jsonObject.put("role_id", getRole().getRoleId());
                jsonObject.put("role_name", getRole().getRoleName());
            }

            String json = jsonObject.toString();
            LogUtils.d("请求参数:" + json);

            Map<String, String> params = new HashMap<>();
            params.put("ct", "ad");
            params.put("ac", "ad_show");
            params.put("ts", requestToken);
            // The encrypted form is the only one sent; the plain JSON is just logged for
            // debugging.
            params.put("p", AesUtils.encrypt(json, aesKey));
            return params;
        } catch (Exception e) {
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

    public SceneBean getScene() {
        return scene;
    }

    public void setScene(SceneBean scene) {
        this.scene = scene;
    }

    public CommonRoleBean getRole() {
        return role;
    }

    public void setRole(CommonRoleBean role) {
        this.role = role;
    }

    public int getExpand() {
        return expand;
    }

    public void setExpand(int expand) {
        this.expand = expand;
    }
}
