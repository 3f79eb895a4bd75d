// Stand-in for Weibo's old (4.x) com.sina.weibo.sdk.api.WeiboMultiMessage (not served).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
