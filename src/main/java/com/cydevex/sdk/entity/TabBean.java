/*
 * Serializable Lombok @Data holder for one tab's id, name and image.
 */
package com.cydevex.sdk.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * 主界面标签
 */
@Data
public class TabBean implements Serializable {
    private int id;
    private String name;
    private String img;
}
