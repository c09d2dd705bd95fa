/*
 * A View that draws five rows of the adapter's items centred on currentItem and moves currentItem
 * by whole rows as the finger drags. setCurrentItem clamps the index, stores it, notifies each
 * listener with old and new values and redraws; setAdapter and touch handling both go through it.
 */
package com.quareto.oillv.demo.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：竖排显示 WheelAdapter 的各项，当前项居中加深；上下拖动一行高换一项，当前项改变时通知 OnWheelChangedListener。
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private WheelAdapter adapter;
    private int currentItem;
    private float lastY;

    public WheelView(Context context) {
        super(context);
        // Text is 18sp converted to pixels, and each row is twice that height.
        paint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = (int) (paint.getTextSize() * 2);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /** 换一个适配器；当前项超出新的项数时落到最后一项 */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // The old index is reused against the new count, e.g. index 30 with 28 items becomes 27;
        // zero items gives -1, which setCurrentItem raises to 0.
        setCurrentItem(Math.min(currentItem, adapter.getItemsCount() - 1));
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Clamps to 0..count-1; listeners and redraw fire only when the index really changes. An
        // adapter must be set first, or this throws NullPointerException.
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the width of "0" times the longest item length plus two for margin; with no
        // adapter it is two digits wide.
        int width = (int) (paint.measureText("0") * (adapter == null ? 2 : adapter.getMaximumLength() + 2));
        // Asks for five rows of height; resolveSize lets the parent's constraints override both
        // sizes.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        float centerY = getHeight() / 2f;
        // VISIBLE_ITEMS / 2 is 2, so rows -2 to 2 are drawn, row 0 at the centre.
        for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
            int index = currentItem + i;
            // Near either end, rows past the list are left blank instead of wrapping.
            if (index < 0 || index >= adapter.getItemsCount()) {
                continue;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // Adding a third of the text size lowers the baseline so the text looks centred on its
            // row.
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, centerY + i * itemHeight + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 向上拖动一行高到下一项，向下到上一项
                int steps = (int) ((lastY - event.getY()) / itemHeight);
                if (steps != 0) {
                    // Only the used distance is taken from lastY, so the leftover 20 px carries
                    // into the next move.
                    lastY -= steps * itemHeight;
                    setCurrentItem(currentItem + steps);
                }
                break;
        }
        // Returning true for every action, ACTION_UP included, claims the whole gesture for this
        // view.
        return true;
    }
}
