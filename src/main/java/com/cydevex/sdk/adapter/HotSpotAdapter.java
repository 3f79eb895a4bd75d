/*
 * Shows HotSpotBean items with two layouts: items without children go to the single delegate (view
 * type 0) and items with a non-empty child list go to the many delegate (view type 1).
 */
package com.cydevex.sdk.adapter;

import android.content.Context;

import com.cydevex.sdk.callback.UrlCallback;
import com.cydevex.sdk.entity.HotSpotBean;

import java.util.List;

/**
 * 热点适配器
 */
public class HotSpotAdapter extends CommonAdapter<HotSpotBean> {

    public HotSpotAdapter(Context context, List<HotSpotBean> datas, UrlCallback listener) {
        super(context, datas);

        //增加单个热点的适配
        addItemViewDelegate(new HotSpotSingleItemDelegate(context, listener));

        //增加多个热点的适配
        addItemViewDelegate(new HotSpotManyItemDelegate(context, listener));

    }

}
