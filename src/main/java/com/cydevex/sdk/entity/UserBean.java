/*
 * changeAccount writes userId, bindType, bindUid and bindUser by these names; realNameStatus is
 * not set there.
 */
package com.cydevex.sdk.entity;

import lombok.Data;

/**
 * 用户（数据库表 UserBean，字段即列名）
 */
@Data
public class UserBean {
    private String userId;
    private String bindType;
    private String bindUid;
    private String bindUser;
    private int realNameStatus;
}
