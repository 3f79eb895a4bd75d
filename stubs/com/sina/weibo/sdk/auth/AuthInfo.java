// Stand-in for Weibo's old (4.x) com.sina.weibo.sdk.auth.AuthInfo (not served): the app's Weibo keys.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private final String appKey;

    /**
     * redirectUrl and scope are dropped, while the Weibo SDK's AuthInfo keeps them.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
