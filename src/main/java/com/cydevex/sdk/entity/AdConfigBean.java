/*
 * A plain Lombok @Data holder; it has only generated accessors.
 */
package com.cydevex.sdk.entity;

import lombok.Data;

/**
 * 开屏广告配置
 */
@Data
public class AdConfigBean {
    private String adConfigUrl;
    private String adImg;
    private String adSecond;
    private int adIsJump;
}
