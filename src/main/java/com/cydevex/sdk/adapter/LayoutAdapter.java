/*
 * Adapter for lists with one row layout: the constructor registers a single delegate that accepts
 * every item, returns the given layout id and forwards binding to the subclass's convert. Because
 * convert is overridden here, CommonAdapter.getView reaches the subclass directly.
 */
package com.cydevex.sdk.adapter;

import android.content.Context;

import java.util.List;

/**
 * 只有布局的适配器
 */
public abstract class LayoutAdapter<T> extends CommonAdapter<T> {
    /**
     * @param layoutId 布局Id
     */
    public LayoutAdapter(Context context, final int layoutId, List<T> data) {
        super(context, data);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                LayoutAdapter.this.convert(holder, t, position);
            }
        });
    }

    @Override
    abstract protected void convert(ViewHolder viewHolder, T item, int position);

}
