// Stand-in for Weibo's old (4.x) com.sina.weibo.sdk.share.WbShareCallback (not served).
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
