/*
 * Role data holder with server, role, level and balance fields, all strings, and Lombok accessors.
 */
package com.cydevex.common.sdk.entity;

import lombok.Data;

/**
 * 角色信息
 */
@Data
public class CommonRoleBean {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String balance;
}
