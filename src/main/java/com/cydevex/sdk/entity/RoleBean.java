/*
 * GiftFragment reads this from SharedPreferences under "role_bean_key" and copies every field into
 * the gift exchange JSON.
 */
package com.cydevex.sdk.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * 角色信息
 */
@Data
public class RoleBean implements Serializable {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String balance;
}
