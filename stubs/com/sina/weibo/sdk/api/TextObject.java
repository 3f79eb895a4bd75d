// Stand-in for Weibo's old (4.x) com.sina.weibo.sdk.api.TextObject (not served).
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
