/*
 * Payment request from the game: server, role, amount and type, product, notify URL and callback
 * info, all strings with Lombok-generated accessors.
 */
package com.cydevex.common.sdk.entity;

import lombok.Data;

/**
 * 游戏传入的支付信息
 */
@Data
public class CommonPayInfoBean {
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String amount;
    private String amountType;
    private String cpProductID;
    private String productName;
    private String productDesc;
    private String notifyUrl;
    private String callbackInfo;
}
