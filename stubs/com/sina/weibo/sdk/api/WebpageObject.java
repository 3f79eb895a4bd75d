// Stand-in for Weibo's old (4.x) com.sina.weibo.sdk.api.WebpageObject (not served): a web card.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
