/*
 * Built by HotSpotFragment.parseHotSpot, which fills the child list from each item's "child"
 * array.
 */
package com.cydevex.sdk.entity;

import java.util.List;

import lombok.Data;

/**
 * 热点
 */
@Data
public class HotSpotBean {
    private String title;
    private String desc;
    private String image;
    private String url;
    private List<HotSpotChildBean> hotSpotChildBeanList;
}
