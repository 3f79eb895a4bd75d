/*
 * GiftFragment fills the title, left text, gift code, dialog type and close flag before showing
 * TipsDialog.
 */
package com.cydevex.sdk.entity;

import lombok.Data;

/**
 * 提示对话框内容
 */
@Data
public class TipsDialogBean {
    private String title;
    private String content;
    private String leftText;
    private String rightText;
    private String giftCode;
    private int dialogType;
    private boolean hasClose;
}
