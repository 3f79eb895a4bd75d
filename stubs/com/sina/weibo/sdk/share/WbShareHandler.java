// Stand-in for Weibo's old (4.x) com.sina.weibo.sdk.share.WbShareHandler (not served). It plays the
// installed Weibo app: shareMessage posts the message and hands the result back to the sharing
// activity in a new intent (as Weibo does), which the activity passes to doResultIntent.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private static final String RESULT_KEY = "_weibo_resp_errcode";
    private static final int RESULT_OK = 0;
    private static final int RESULT_FAIL = 2;

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = WbSdk.getAuthInfo() != null && !TextUtils.isEmpty(WbSdk.getAuthInfo().getAppKey());
        return registered;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        boolean hasContent = (message.textObject != null && !TextUtils.isEmpty(message.textObject.text))
                || (message.imageObject != null && message.imageObject.imageData != null)
                || message.mediaObject != null;
        Intent result = new Intent(activity, activity.getClass());
        result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        result.putExtra(RESULT_KEY, registered && hasContent ? RESULT_OK : RESULT_FAIL);
        activity.startActivity(result);
    }

    /**
     * Intents without a Weibo result (null ones too) are ignored.
     */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(RESULT_KEY)) {
            return;
        }
        // A cancel is never reported here, unlike in the Weibo SDK. Every code other than 0 counts
        // as a failure.
        if (intent.getIntExtra(RESULT_KEY, RESULT_FAIL) == RESULT_OK) {
            callback.onWbShareSuccess();
        } else {
            callback.onWbShareFail();
        }
    }
}
