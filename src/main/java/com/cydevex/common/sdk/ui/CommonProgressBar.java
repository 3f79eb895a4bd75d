/*
 * Horizontal ProgressBar usable from XML: the two-argument constructor passes the horizontal style
 * attribute as the default style.
 */
package com.cydevex.common.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 更新下载进度条，水平样式，进度0-100
 */
public class CommonProgressBar extends ProgressBar {

    public CommonProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
