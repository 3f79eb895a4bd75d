/*
 * A plain Lombok @Data holder; type selects one of the three share kinds.
 */
package com.cydevex.sdk.entity;

import lombok.Data;

/**
 * 分享配置，type 1图片 2文字 3网页
 */
@Data
public class ShareBean {
    private int type;
    private String image;
    private String title;
    private String content;
    private String url;
}
