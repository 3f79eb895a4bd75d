/*
 * Filled by HotSpotFragment from one entry of an item's "child" array.
 */
package com.cydevex.sdk.entity;

import lombok.Data;

/**
 * 热点子项
 */
@Data
public class HotSpotChildBean {
    private String title;
    private String image;
    private String url;
}
