/*
 * Holds one inflated row view and caches its child views by id, so repeated binds of a recycled
 * row skip findViewById. The constructor stores the holder as the row's tag, and that is how
 * CommonAdapter finds it again for a recycled view. The set methods return the holder for
 * chaining.
 */
package com.cydevex.sdk.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    private Context context;
    private View convertView;
    private SparseArray<View> views;
    protected int layoutId;
    protected int position;

    public ViewHolder(Context context, View convertView, ViewGroup parent, int position) {
        this.context = context;
        this.convertView = convertView;
        this.position = position;
        this.views = new SparseArray<View>();
        convertView.setTag(this);
    }

    /**
     * The cast is unchecked, so a target type that differs from the real view fails with
     * ClassCastException at the call site; an id missing from the layout yields null.
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }

    public ViewHolder setText(int viewId, String value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

}
