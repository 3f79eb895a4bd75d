/*
 * A plain Lombok @Data holder for one notice; every field is a string.
 */
package com.cydevex.sdk.entity;

import lombok.Data;

/**
 * 公告
 */
@Data
public class NoticeBean {
    private String noticeTitle;
    private String noticeContent;
    private String noticeImage;
    private String noticeUrl;
    private String noticeUrlType;
}
