/*
 * A two-state switch drawn as a rounded track with a round knob at one end. A completed tap flips
 * the state, redraws and notifies the listener; setChecked changes the state without notifying.
 * Its default size is 52×30 dp unless the layout sets one.
 */
package com.quareto.oillv.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关。点一下切换并通知监听器；setChecked 只改状态，不通知。
 */
public class SlideSwitchView extends View {

    public interface OnSwitchChangedListener {
        void onSwitchChange(SlideSwitchView switchView, boolean isChecked);
    }

    private boolean checked;
    private OnSwitchChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SlideSwitchView(Context context) {
        this(context, null);
    }

    public SlideSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Marked clickable so it takes part in normal click and accessibility handling.
        setClickable(true);
    }

    public void setChecked(boolean checked) {
        // No listener call here, so setting the state from code can't start a change loop.
        this.checked = checked;
        invalidate();
    }

    public void setOnChangeListener(OnSwitchChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release counts as a tap; down and move events just get consumed.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Returning true for every event keeps the gesture here, so the up event arrives.
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // The state flips and the view redraws before the listener runs, so the listener sees the
        // new value.
        checked = !checked;
        invalidate();
        if (listener != null) {
            listener.onSwitchChange(this, checked);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // resolveSize uses 52×30 dp unless the parent sets an exact size or a smaller limit; at
        // density 2 that is 104×60 px.
        setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec),
                resolveSize((int) (30 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        rect.set(0, 0, getWidth(), h);
        paint.setColor(checked ? Color.rgb(0x1E, 0x6F, 0xD9) : Color.LTGRAY);
        // A corner radius of half the height gives the track fully rounded ends.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // The knob sits one half-height in from the right when checked and from the left when not.
        float cx = checked ? getWidth() - h / 2 : h / 2;
        // The knob is inset 2 px from the track edge: with h = 60 its radius is 28.
        canvas.drawCircle(cx, h / 2, h / 2 - 2, paint);
    }
}
