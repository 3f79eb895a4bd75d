/*
 * ListView that reports the full height of all its rows, so a scrolling parent shows every item.
 */
package com.cydevex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌套在列表/滚动布局中的ListView，测量时展开全部条目
 */
public class ListViewForScrollView extends ListView {

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度不受父布局限制，显示所有条目
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Shifting by two keeps the size within what a MeasureSpec can hold, because its top two
        // bits encode the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
