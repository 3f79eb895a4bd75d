/*
 * WebView subclass that, when constructed, turns on JavaScript, DOM storage and media playback
 * that needs no user gesture.
 */
package cn.draritro.tools;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 开启了JS、DOM存储和自动播放的WebView
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        //广告页用JS调用原生方法、自动播放视频
        settings.setJavaScriptEnabled(true);
        // DOM storage gives pages localStorage and sessionStorage, which are off unless enabled
        // here.
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
    }
}
