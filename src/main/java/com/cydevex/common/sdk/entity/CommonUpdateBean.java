/*
 * Lombok data holder for the update title, text, download URL and integer update mode.
 */
package com.cydevex.common.sdk.entity;

import lombok.Data;

/**
 * 更新配置，isUpdate 0 可选更新，其他强制更新
 */
@Data
public class CommonUpdateBean {
    private String title;
    private String content;
    private String url;
    private int isUpdate;
}
