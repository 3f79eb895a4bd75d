/*
 * Serializable, so it can travel in an Intent or Bundle. Amounts and timestamp are kept as
 * strings, and Lombok @Data supplies the accessors.
 */
package com.cydevex.sdk.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * 支付信息
 */
@Data
public class PayInfoBean implements Serializable {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String amount;
    private String amountType;
    private String productId;
    private String productName;
    private String rhOrderId;
    private String notifyUrl;
    private String timestamp;
}
