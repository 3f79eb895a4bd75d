/*
 * Keeps ItemViewDelegate instances keyed by view-type number and answers which type, delegate and
 * binding apply to an item at a position. Keys follow registration order, so size() works as the
 * adapter's type count.
 */
package com.cydevex.sdk.adapter;

import android.support.v4.util.SparseArrayCompat;

/**
 * 布局管理
 */
public class ItemViewDelegateManager<T> {

    SparseArrayCompat<ItemViewDelegate<T>> delegates = new SparseArrayCompat<ItemViewDelegate<T>>();

    public int getItemViewTypeCount() {
        return delegates.size();
    }

    public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate) {
        // The next key is the current count, so types run 0, 1, 2 in add order within the
        // 0..count-1 range ListView expects; a null delegate is skipped and takes no key.
        int viewType = delegates.size();
        if (delegate != null) {
            delegates.put(viewType, delegate);
            viewType++;
        }
        return this;
    }

    public int getItemViewType(T item, int position) {
        int delegatesCount = delegates.size();
        // Scans from the last added delegate back: with the hot-spot delegates, an item with three
        // children meets the many delegate (key 1) first and gets type 1, while an item without
        // children falls through to key 0.
        for (int i = delegatesCount - 1; i >= 0; i--) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    public void convert(ViewHolder holder, T t, int position) {
        int delegatesCount = delegates.size();
        // Unlike the two lookups, binding picks the first added delegate that matches.
        for (int i = 0; i < delegatesCount; i++) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(t, position)) {
                delegate.convert(holder, t, position);
                return;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegateManager added that matches position=" + position + " in data source");
    }

    public ItemViewDelegate getItemViewDelegate(T item, int position) {
        for (int i = delegates.size() - 1; i >= 0; i--) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                return delegate;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }

}
