package com.cydevex.common.sdk.entity;

import android.graphics.Bitmap;

import lombok.Data;

/**
 * 分享信息，shareChannel 1微信好友 2朋友圈 3QQ 4微博，shareType 1文字 2图片 3网页
 */
@Data
public class CommonShareInfoBean {
    /**
     * Channel and type are plain ints. No value is range-checked here.
     */
    private int shareChannel;
    private int shareType;
    private String title;
    private String content;
    private String url;
    private String localImgUrl;
    private Bitmap bitmap;
}
