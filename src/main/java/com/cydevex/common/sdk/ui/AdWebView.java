/*
 * Shows a scene's ad page in a web view laid over the activity's content view and reports the ad's
 * progress to the server through request objects. The caller sets the scene, ids, role, index,
 * size and margins, then calls load and then attach; dismiss sends a close report, removes the
 * view and destroys it. Page script drives the flow through JsToNative.adListener with a JSON
 * message whose type selects a step: 0 playback start, 1 playback finished (plus a reward for type
 * "1" scenes), 2 click, which also opens a link, and 4 close. resume and pause forward to the web
 * view and play or pause the page element with id video.
 */
package com.cydevex.common.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import cn.draritro.tools.CustomWebView;
import cn.draritro.tools.DensityUtils;
import cn.draritro.tools.LogUtils;

import com.cydevex.common.sdk.callback.ResultCallback;
import com.cydevex.common.sdk.request.AdClickRequest;
import com.cydevex.common.sdk.request.AdCloseRequest;
import com.cydevex.common.sdk.request.AdRewardRequest;
import com.cydevex.common.sdk.request.AdSuccessRequest;
import com.cydevex.common.sdk.request.AdWatchRequest;
import com.cydevex.common.sdk.core.CommonSDKApiCallBack;
import com.cydevex.common.sdk.entity.CommonRoleBean;
import com.cydevex.common.sdk.entity.SceneBean;

import org.json.JSONObject;

public class AdWebView {

    /**
     * Host activity: its content frame holds the web view, and it is the context for toasts,
     * requests and the click intent.
     */
    private Activity activity;
    private CustomWebView webView;
    /**
     * Must be set before load, which reads its ad URL and type; the bridge also reads its type and
     * click URL.
     */
    private SceneBean scene;

    //渠道用户id
    private String userId;
    //全局用户id
    private String uuid;
    //角色信息
    private CommonRoleBean role;
    //广告的索引
    private int adIndex;

    //布局
    private LayoutParams layoutParams;

    //广告距离左边边框的距离
    private int marginLeft;
    //广告距离上边边框的距离
    private int marginTop;
    //广告宽度
    private int width;
    //广告高度
    private int height;

    /**
     * Found at the end of load; until then attach and dismiss do nothing.
     */
    private ViewGroup contentView;

    /**
     * Used only to call adAwardSuccess, so it must be set before a type "1" scene finishes
     * playing.
     */
    private CommonSDKApiCallBack callBack;

    public AdWebView(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the web view, its client, the JavaScript bridge and the layout; it must run before
     * attach, resume or pause, which use webView.
     */
    public void load() {
        webView = new CustomWebView(activity);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops loading any page whose certificate fails, instead
                // of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Once the page finishes loading, this starts the element with id video; the &&
                // guard makes the script do nothing when the page has no such element.
                view.loadUrl("javascript:(function(){" +
                        "document.getElementById('video')&&document.getElementById('video').play();" +
                        "})()");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only connection, host lookup, proxy authentication and timeout errors show the
                // toast and remove the ad; other errors leave the view in place.
                if (errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_HOST_LOOKUP
                        || errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION || errorCode == WebViewClient.ERROR_TIMEOUT) {
                    Toast.makeText(activity, "网络连接失败，广告无法正常加载!", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        });
        // Mixed content modes exist from API 21; compatibility mode lets an HTTPS page load some
        // HTTP resources.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setBlockNetworkImage(false);
        // Exposes JsBridge to page scripts as window.JsToNative.
        webView.addJavascriptInterface(new JsBridge(), "JsToNative");
        webView.loadUrl(scene.getAdUrl());
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Scene types "1", "2" and "3" fill the parent. Any other type uses width and height as
        // raw pixels, while the margins are converted from dp: width 300 with marginLeft 10 gives
        // a 300 px wide view offset by 10 dp.
        if (scene.getType().equals("1") || scene.getType().equals("3") || scene.getType().equals("2")) {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            layoutParams = new LayoutParams(getWidth(), getHeight());
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            int marginLeft = DensityUtils.dip2px(activity, getMarginLeft());
            int marginTop = DensityUtils.dip2px(activity, getMarginTop());
            layoutParams.setMargins(marginLeft, marginTop, 0, 0);
        }
        // android.R.id.content is the activity's content frame, so the ad sits above the game's
        // own views.
        contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    public void attach() {
        // Each call adds the view again; a view that already has a parent cannot be added a second
        // time.
        if (contentView != null && webView != null && layoutParams != null) {
            contentView.addView(webView, layoutParams);
        }
    }

    public void dismiss() {
        // The fields are not cleared here, so each further call sends another close report and
        // destroys the view again.
        if (contentView != null && webView != null) {
            reportClose();
            contentView.removeView(webView);
            webView.destroy();
        }
    }

    /**
     * Requires load to have run. resumeTimers and pauseTimers act on every WebView in the process,
     * not only this one.
     */
    public void resume () {
        webView.onResume();
        webView.resumeTimers();
        webView.loadUrl("javascript:(function(){" +
                "document.getElementById('video')&&document.getElementById('video').play();" +
                "})()");
    }

    /**
     * Same guard as in resume: pauses the video element only if the page has one.
     */
    public void pause () {
        webView.onPause();
        webView.pauseTimers();
        webView.loadUrl("javascript:(function(){" +
                "document.getElementById('video')&&document.getElementById('video').pause();" +
                "})()");
    }

    /**
     * Sent without waiting for a result; success and failure are only logged.
     */
    private void reportClose() {
        AdCloseRequest request = new AdCloseRequest();
        request.setUserId(userId);
        request.setUuid(uuid);
        request.setRole(role);
        request.setExpand(adIndex);
        request.setScene(scene);
        request.request(activity, new ResultCallback() {

            @Override
            public void onSuccess(String code, String message) {
                LogUtils.d("广告关闭打点成功");
            }

            @Override
            public void onFailure(String errorCode, String failJson) {
                LogUtils.e("广告关闭：code = " + errorCode + ", message = " + failJson);
            }

        });
    }

    public void setScene(SceneBean scene) {
        this.scene = scene;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setRole(CommonRoleBean role) {
        this.role = role;
    }

    public void setAdIndex(int adIndex) {
        this.adIndex = adIndex;
    }

    public void setCallBack(CommonSDKApiCallBack callBack) {
        this.callBack = callBack;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Built with no looper argument, so it runs on the looper of the thread that creates this
     * AdWebView, which must therefore have one. Bridge methods are called on a background thread,
     * and routing close through this handler moves dismiss onto that looper thread.
     */
    private Handler closeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismiss();
        }
    };

    /**
     * Public so the web view can reflect on it; only methods annotated with JavascriptInterface
     * are visible to page script.
     */
    public class JsBridge {
        @JavascriptInterface
        public void adListener(String msg){
            try {
                LogUtils.d(msg);
                JSONObject obj = new JSONObject(msg);
                switch (obj.getInt("type")) {
                    case 0: {
                        // Type 0: the page reports that the ad started playing.
                        AdWatchRequest request = new AdWatchRequest();
                        request.setUserId(userId);
                        request.setUuid(uuid);
                        request.setRole(role);
                        request.setScene(scene);
                        request.setExpand(adIndex);
                        request.request(activity, new ResultCallback() {
                            @Override
                            public void onSuccess(String code, String message) {
                                LogUtils.d("广告开始播放打点成功");
                            }

                            @Override
                            public void onFailure(String errorCode, String failMsg) {
                                LogUtils.e("广告开始播放：code = " + errorCode + ", message = " + failMsg);
                            }
                        });
                        break;
                    }
                    case 1: {
                        // Type 1: playback finished. Only after this report succeeds, and only for
                        // scene type "1", is the reward report sent; a type "2" scene that
                        // finishes produces just this report.
                        AdSuccessRequest request = new AdSuccessRequest();
                        request.setUserId(userId);
                        request.setUuid(uuid);
                        request.setRole(role);
                        request.setScene(scene);
                        request.setExpand(adIndex);
                        request.request(activity, new ResultCallback() {
                            @Override
                            public void onSuccess(String code, final String message) {
                                LogUtils.d("视频广告的视频部分播放结束打点成功");
                                if (scene.getType().equals("1")) {
                                    AdRewardRequest req = new AdRewardRequest();
                                    req.setUserId(userId);
                                    req.setUuid(uuid);
                                    req.setRole(role);
                                    req.setScene(scene);
                                    req.setExpand(adIndex);
                                    // Status "1" is the only status this class sends with a reward
                                    // report.
                                    req.setStatus("1");
                                    req.request(activity, new ResultCallback() {
                                        @Override
                                        public void onSuccess(String code, String message) {
                                            LogUtils.d("奖励广告条件达成打点成功");
                                        }

                                        @Override
                                        public void onFailure(String errorCode, String failMsg) {
                                            LogUtils.e("奖励广告条件达成：code = " + errorCode + ", message = " + failMsg);
                                        }
                                    });
                                    // Called right after the reward request is sent, without
                                    // waiting for its response, so the game is rewarded even if
                                    // that report fails.
                                    callBack.adAwardSuccess(null);
                                }
                            }

                            @Override
                            public void onFailure(String errorCode, String failMsg) {
                                LogUtils.e("视频广告的视频部分播放结束：code = " + errorCode + ", message = " + failMsg);
                            }
                        });
                        break;
                    }
                    case 2: {
                        // Type 2: the click report is sent first, so it goes out even if reading
                        // data below throws.
                        AdClickRequest request = new AdClickRequest();
                        request.setUserId(userId);
                        request.setUuid(uuid);
                        request.setRole(role);
                        request.setScene(scene);
                        request.setExpand(adIndex);
                        request.request(activity, new ResultCallback() {
                            @Override
                            public void onSuccess(String code, String message) {
                                LogUtils.d("用户点击了广告打点成功");
                            }

                            @Override
                            public void onFailure(String errorCode, String failMsg) {
                                LogUtils.e("用户点击了广告：code = " + errorCode + ", message = " + failMsg);
                            }
                        });
                        // ad_type 4 takes the link from the message itself, for example
                        // {"type":2,"data":{"ad_type":4,"ad_click_url":"..."}}; any other ad_type
                        // uses the scene's click URL.
                        JSONObject data = obj.getJSONObject("data");
                        String adUrl;
                        if (data.getInt("ad_type") == 4) {
                            adUrl = data.getString("ad_click_url");
                        } else {
                            adUrl = scene.getAdClickUrl();
                        }
                        LogUtils.d("用户点击的广告链接：" + adUrl);
                        Uri uri = Uri.parse(adUrl);
                        // A VIEW intent in the BROWSABLE category with component and selector
                        // cleared is resolved from its action, category and URI alone.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        activity.startActivity(intent);
                        break;
                    }
                    case 4:
                        // Type 4 posts to closeHandler rather than calling dismiss here, because
                        // view changes must happen on the handler's looper thread.
                        closeHandler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }
}
