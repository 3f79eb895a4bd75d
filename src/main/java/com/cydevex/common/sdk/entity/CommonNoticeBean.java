/*
 * Lombok-generated data holder for a notice's title, content, image, link and link type, all
 * strings.
 */
package com.cydevex.common.sdk.entity;

import lombok.Data;

/**
 * 初始化公告
 */
@Data
public class CommonNoticeBean {
    private String noticeTitle;
    private String noticeContent;
    private String noticeImage;
    private String noticeUrl;
    private String noticeUrlType;
}
