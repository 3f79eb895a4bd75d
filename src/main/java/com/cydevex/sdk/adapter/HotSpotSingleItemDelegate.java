/*
 * Binds a hot-spot item without child entries: title, description and image go into the
 * single-item layout, and tapping the item hands its URL to UrlCallback. Layout and view ids are
 * looked up by resource name through ResourceUtil on each call.
 */
package com.cydevex.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.draritro.tools.bitmap.BitmapCacheManager;

import com.cydevex.sdk.callback.UrlCallback;
import com.cydevex.common.sdk.util.ResourceUtil;
import com.cydevex.sdk.entity.HotSpotBean;

/**
 * 单条热点适配器
 */
public class HotSpotSingleItemDelegate implements ItemViewDelegate<HotSpotBean> {
    private Context context;
    private UrlCallback listener;

    public HotSpotSingleItemDelegate(Context context, UrlCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemLayoutId() {
        return ResourceUtil.getResId(context, "layout", "console_game_hotspot_single_item");
    }

    @Override
    public boolean isForViewType(HotSpotBean hotSpotBean, int position) {
        // Matches when the child list is null or empty, which is exactly the set of items
        // HotSpotManyItemDelegate rejects.
        return hotSpotBean.getHotSpotChildBeanList() == null || hotSpotBean.getHotSpotChildBeanList().size() <= 0;
    }

    @Override
    public void convert(ViewHolder holder, final HotSpotBean hotSpotBean, int position) {
        holder.setText(ResourceUtil.getResId(context, "id", "tv_hotspot_single_item_title"), hotSpotBean.getTitle());
        holder.setText(ResourceUtil.getResId(context, "id", "tv_hotspot_single_item_content"), hotSpotBean.getDesc());
        ImageView iv = holder.getView(ResourceUtil.getResId(context, "id", "iv_hotspot_single_item_img"));
        new BitmapCacheManager(context).loadImage(iv, hotSpotBean.getImage());

        // The listener captures the final hotSpotBean; rebinding a recycled row overwrites it with
        // the new item's listener.
        holder.setOnClickListener(ResourceUtil.getResId(context, "id", "ll_console_game_hotspot_single_item"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUrlSelected(hotSpotBean.getUrl());
            }
        });
    }
}
