package com.cydevex.sdk.activity;

import android.os.Bundle;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.draritro.tools.CustomWebView;
import cn.draritro.tools.SPUtils;

import com.cydevex.common.sdk.util.ResourceUtil;
import com.cydevex.sdk.entity.PayInfoBean;
import com.cydevex.sdk.request.PayWapRequest;

/**
 * 支付界面：在WebView中打开服务器的支付页.
 */
public class PayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayWapRequest payWapRequest = new PayWapRequest();
        // An empty user id is sent when none is stored.
        payWapRequest.setUserId((String) SPUtils.get(this, "user_id_key", ""));
        // "payBean" must hold a PayInfoBean passed as a Serializable extra.
        payWapRequest.setPayInfo((PayInfoBean) getIntent().getSerializableExtra("payBean"));
        CustomWebView webView = new CustomWebView(this);
        // Links and form posts of the page stay in this WebView.
        webView.setWebViewClient(new WebViewClient());
        LinearLayout payLayout = (LinearLayout) findViewById(ResourceUtil.getResId(this, "id", "ll_pay"));
        payLayout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The pay URL is built from the stored user id and the pay info.
        webView.loadUrl(payWapRequest.buildUrl(this));
        // However the user leaves the pay page (back or the toolbar), the game gets RESULT_OK for
        // request 1008 and then checks the order with the server.
        setResult(RESULT_OK);
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getResId(this, "layout", "console_game_pay");
    }

    @Override
    protected String getTitleText() {
        return "支付中心";
    }
}
