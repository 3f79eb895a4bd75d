/*
 * Detail page for ads and notices: BaseActivity sets the layout and toolbar, then a CustomWebView
 * is added to fill ll_ad_details and loads the intent's url extra.
 */
package com.cydevex.sdk.activity;

import android.os.Bundle;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.draritro.tools.CustomWebView;

import com.cydevex.common.sdk.util.ResourceUtil;

/**
 * 广告、网页详情界面：在WebView中打开extra "url".
 */
public class AdDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WebView is built in code and added to the container, not declared in the layout.
        CustomWebView webView = new CustomWebView(this);
        // Links and form posts of the page stay in this WebView.
        webView.setWebViewClient(new WebViewClient());
        LinearLayout detailsLayout = (LinearLayout) findViewById(ResourceUtil.getResId(this, "id", "ll_ad_details"));
        // MATCH_PARENT in both directions makes the page fill the container.
        detailsLayout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The url extra is read once, at creation.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getResId(this, "layout", "console_game_ad_details");
    }

    @Override
    protected String getTitleText() {
        return "详情";
    }
}
