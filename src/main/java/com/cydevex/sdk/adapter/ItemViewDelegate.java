package com.cydevex.sdk.adapter;

/**
 * 列表子项指定布局
 */
public interface ItemViewDelegate<T> {

    /**
     * 指定布局Id
     */
    int getItemLayoutId();

    /**
     * 该Item是否采用该布局
     */
    boolean isForViewType(T item, int position);

    /**
     * 内容填充回调
     */
    void convert(ViewHolder viewHolder, T t, int position);

}
