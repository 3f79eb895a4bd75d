package com.cydevex.sdk.callback;

import android.app.Dialog;

/**
 * 提示框按钮点击接口
 */
public interface DialogCallback {
    /**
     * 右侧按钮点击
     */
    void onRightButtonClick(Dialog dialog);

    /**
     * 左侧按钮点击，带输入的内容或礼包码
     */
	void onLeftButtonClick(Dialog dialog, String message);
}
