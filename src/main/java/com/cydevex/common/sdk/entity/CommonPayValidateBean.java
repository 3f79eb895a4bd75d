/*
 * Lombok data holder for one order's ids, user ids, product, amount, role, server, notify URL and
 * callback info, all kept as strings.
 */
package com.cydevex.common.sdk.entity;

import lombok.Data;

/**
 * 最近一笔订单，用于支付结果查询
 */
@Data
public class CommonPayValidateBean {
    private String orderId;
    private String sdkOrderId;
    private String channelUserId;
    private String commonUserId;
    private String cpProductId;
    private String amount;
    private String amountType;
    private String callbackInfo;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private String notifyUrl;
}
