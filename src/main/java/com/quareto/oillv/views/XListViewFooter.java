/*
 * Builds the footer row as one centred hint text with 12 dp padding above and below. setLoading
 * swaps its text, while hide and show change only the text view's height, so the row keeps its
 * place in the list.
 */
package com.quareto.oillv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * XListView 的底部“加载更多”行。hide() 把内容高度收为 0（行仍在列表里），show() 恢复。
 */
public class XListViewFooter extends LinearLayout {
    private TextView mHintView;

    public XListViewFooter(Context context) {
        this(context, null);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHintView = new TextView(context);
        mHintView.setGravity(Gravity.CENTER);
        mHintView.setText("查看更多");
        // 12 dp in pixels, e.g. 36 px at density 3.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        mHintView.setPadding(0, pad, 0, pad);
        addView(mHintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** 正在加载时显示“正在加载...”，否则“查看更多” */
    void setLoading(boolean loading) {
        mHintView.setText(loading ? "正在加载..." : "查看更多");
    }

    public void hide() {
        LayoutParams lp = (LayoutParams) mHintView.getLayoutParams();
        // Height 0, even with the padding still set, collapses the text; the row remains an item
        // of the list.
        lp.height = 0;
        mHintView.setLayoutParams(lp);
    }

    public void show() {
        LayoutParams lp = (LayoutParams) mHintView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        mHintView.setLayoutParams(lp);
    }
}
