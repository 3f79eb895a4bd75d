/*
 * Real-name verification screen: it loads a signed URL, built from the stored realname_url_key and
 * user id, in a CustomWebView and exposes JsBridge to the page. A default result of code 1 is set
 * first, so backing out still returns RESULT_OK. A reported 0 sets the local user's realNameStatus
 * to 1, and any reported code is returned before the screen closes.
 */
package com.cydevex.sdk.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.draritro.tools.CustomWebView;
import cn.draritro.tools.SPUtils;
import cn.draritro.tools.db.DBManager;

import com.cydevex.common.sdk.util.ResourceUtil;
import com.cydevex.sdk.entity.UserBean;
import com.cydevex.sdk.request.SignedRequest;

/**
 * 实名认证界面：打开服务器的实名页，页面通过JsToNative.realNameResult(code)告知结果，0为通过.
 */
public class RealNameActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaving the page without a result counts as not verified (code 1); the main screen
        // reads "code" from every RESULT_OK.
        setResult(RESULT_OK, new Intent().putExtra("code", 1));
        SignedRequest signedRequest = new SignedRequest();
        signedRequest.setUserId((String) SPUtils.get(this, "user_id_key", ""));
        CustomWebView webView = new CustomWebView(this);
        // Links and form posts of the page stay in this WebView.
        webView.setWebViewClient(new WebViewClient());
        // Exposed to the page as JsToNative; only methods annotated @JavascriptInterface are
        // callable from JavaScript.
        webView.addJavascriptInterface(new JsBridge(), "JsToNative");
        LinearLayout realNameLayout = (LinearLayout) findViewById(ResourceUtil.getResId(this, "id", "ll_real_name"));
        realNameLayout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        webView.loadUrl(signedRequest.buildSignedUrl(this, (String) SPUtils.get(this, "realname_url_key", "")));
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getResId(this, "layout", "console_game_setting_real_name");
    }

    @Override
    protected String getTitleText() {
        return "实名认证";
    }

    /**
     * 实名页调用的原生方法.
     */
    public class JsBridge {

        @JavascriptInterface
        public void realNameResult(final int code) {
            // Called on the WebView's JS thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only 0 marks the user verified in the database; any other code changes
                    // nothing locally but is still returned.
                    if (code == 0) {
                        String userId = (String) SPUtils.get(RealNameActivity.this, "user_id_key", "");
                        ContentValues values = new ContentValues();
                        values.put("realNameStatus", 1);
                        DBManager.getInstance().updateByPrimaryKey(UserBean.class, values, "userId", userId);
                    }
                    // Replaces the default code 1 result set in onCreate with the page's own code.
                    setResult(RESULT_OK, new Intent().putExtra("code", code));
                    finish();
                }
            });
        }
    }
}
