/*
 * Serializable Lombok @Data holder; remindStatus is the only int and the rest are dialog texts.
 */
package com.cydevex.sdk.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * 实名认证提示
 */
@Data
public class RealNameTipsBean implements Serializable {
    private int remindStatus;
    private String title;
    private String content;
    private String confirm;
    private String cancel;
}
