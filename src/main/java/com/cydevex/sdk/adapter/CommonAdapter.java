/*
 * Adapts a List to a ListView where each row's layout and binding come from ItemViewDelegate
 * objects registered through addItemViewDelegate. For view-type queries and getView, the
 * ItemViewDelegateManager picks the delegate that matches the row's item and position. getView
 * inflates that delegate's layout only when no recycled view is offered, wraps it in a ViewHolder
 * that is stored as the view's tag, and then calls convert, which subclasses may override to bind
 * rows directly.
 */
package com.cydevex.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 多布局通用适配器
 */
public class CommonAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> data;

    private ItemViewDelegateManager delegateManager;// 布局管理器

    public CommonAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
        delegateManager = new ItemViewDelegateManager();
    }

    /**
     * Returns this so registrations can be chained; the first delegate gets view type 0, the next
     * 1, and so on.
     */
    public CommonAdapter addItemViewDelegate(ItemViewDelegate<T> itemViewDelegate) {
        delegateManager.addDelegate(itemViewDelegate);
        return this;
    }

    private boolean hasItemViewDelegates() {
        return delegateManager.getItemViewTypeCount() > 0;
    }

    @Override
    public int getViewTypeCount() {
        // Without delegates BaseAdapter's single-type default is reported, but getView then throws
        // because no delegate can match the row.
        return hasItemViewDelegates() ? delegateManager.getItemViewTypeCount() : super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return hasItemViewDelegates() ? delegateManager.getItemViewType(data.get(position), position)
                : super.getItemViewType(position);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int pos) {
        return data.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layoutId = delegateManager.getItemViewDelegate(data.get(position), position).getItemLayoutId();
        ViewHolder holder = null;
        // Reusing the tag relies on ListView handing back only a view of the same view type, so
        // its layout already matches layoutId and only the position needs refreshing.
        if (convertView == null) {
            View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ViewHolder(context, view, parent, position);
            holder.layoutId = layoutId;
            // Runs once per newly inflated view, not when a recycled view is reused.
            onViewHolderCreated(holder, holder.getConvertView());
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.position = position;
        }
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    protected void convert(ViewHolder viewHolder, T item, int position) {
        delegateManager.convert(viewHolder, item, position);
    }

    /**
     * ViewHolder创建时回调，如果在holder中要做一些界面相关处理，可以重载该函数进行实现。
     * 例如：TextView.setTypeFace()
     */
    public void onViewHolderCreated(ViewHolder viewHolder, View convertView) {
    }

}
