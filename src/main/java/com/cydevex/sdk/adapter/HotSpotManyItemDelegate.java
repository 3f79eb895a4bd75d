/*
 * Binds a hot-spot item that has child entries: it fills the title and image, makes the whole item
 * hand the item's URL to UrlCallback, and fills a nested list with one row per child, each handing
 * over its own URL. Layout and view ids are looked up by resource name through ResourceUtil on
 * every call. The nested list gets a new LayoutAdapter every time the row is bound.
 */
package com.cydevex.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.draritro.tools.bitmap.BitmapCacheManager;

import com.cydevex.sdk.callback.UrlCallback;
import com.cydevex.common.sdk.util.ResourceUtil;
import com.cydevex.sdk.entity.HotSpotBean;
import com.cydevex.sdk.entity.HotSpotChildBean;
import com.cydevex.sdk.ui.ListViewForScrollView;

/**
 * 多条热点适配器
 */
public class HotSpotManyItemDelegate implements ItemViewDelegate<HotSpotBean> {
    private Context context;
    private UrlCallback listener;

    public HotSpotManyItemDelegate(Context context, UrlCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemLayoutId() {
        return ResourceUtil.getResId(context, "layout", "console_game_hotspot_many_item");
    }

    @Override
    public boolean isForViewType(HotSpotBean hotSpotBean, int position) {
        // The exact complement of HotSpotSingleItemDelegate.isForViewType, so every item matches
        // one of the two delegates and never both.
        return hotSpotBean.getHotSpotChildBeanList() != null && hotSpotBean.getHotSpotChildBeanList().size() > 0;
    }

    @Override
    public void convert(ViewHolder holder, final HotSpotBean hotSpotBean, int position) {
        holder.setText(ResourceUtil.getResId(context, "id", "tv_hotspot_many_item_title"), hotSpotBean.getTitle());

        ImageView iv = holder.getView(ResourceUtil.getResId(context, "id", "iv_hotspot_many_item_img"));
        // A new BitmapCacheManager is created on each bind and is given the target view together
        // with the item's image value.
        new BitmapCacheManager(context).loadImage(iv, hotSpotBean.getImage());

        holder.setOnClickListener(ResourceUtil.getResId(context, "id", "rl_console_game_hotspot_many_item"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the final hotSpotBean, and a later rebind of the recycled
                // row replaces it with the new item's listener.
                listener.onUrlSelected(hotSpotBean.getUrl());
            }
        });

        ListViewForScrollView lv = holder.getView(ResourceUtil.getResId(context, "id", "listview"));
        // Because a fresh adapter is set on each bind, a recycled row never keeps the previous
        // item's children; the child list is passed by reference.
        lv.setAdapter(new LayoutAdapter<HotSpotChildBean>(context, ResourceUtil.getResId(context, "layout", "console_game_hotspot_many_children_item"), hotSpotBean.getHotSpotChildBeanList()) {
            @Override
            protected void convert(ViewHolder holder, final HotSpotChildBean hotSpotChildBean, int position) {
                holder.setText(ResourceUtil.getResId(context, "id", "tv_hotspot_many_children_item_title"), hotSpotChildBean.getTitle());
                ImageView iv = holder.getView(ResourceUtil.getResId(context, "id", "iv_hotspot_many_children_item_img"));
                new BitmapCacheManager(context).loadImage(iv, hotSpotChildBean.getImage());

                holder.setOnClickListener(ResourceUtil.getResId(context, "id", "ll_console_game_hotspot_many_children_item"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onUrlSelected(hotSpotChildBean.getUrl());
                    }
                });
            }
        });
    }
}
