/*
 * A ListView that measures tall enough for all of its rows, so a scrolling parent can hold it at
 * full height.
 */
package com.quareto.oillv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 评论下的回复：放在可滚动的父视图里，量出全部行的高度，自己不滚动。
 */
public class CustomCommentListView extends ListView {

    public CustomCommentListView(Context context) {
        super(context);
    }

    public CustomCommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size lets the list measure to its full content height. The
        // size is shifted right by 2 because a measure spec keeps its top two bits for the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
