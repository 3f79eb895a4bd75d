/*
 * Serializable Lombok @Data menu item; img holds a resource name, not a resource id.
 */
package com.cydevex.sdk.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * 设置菜单项，img 为图片资源名
 */
@Data
public class SettingBean implements Serializable {
    private int id;
    private String name;
    private String img;
}
