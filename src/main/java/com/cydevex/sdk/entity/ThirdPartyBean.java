/*
 * On the account change screen, resId becomes the row icon through setImageResource, and id
 * selects the action.
 */
package com.cydevex.sdk.entity;

import lombok.Data;

/**
 * 第三方绑定/分享项（数据库表 third_party_bind / third_party_share）
 */
@Data
public class ThirdPartyBean {
    private int id;
    private String name;
    private String img;
    private int resId;
}
