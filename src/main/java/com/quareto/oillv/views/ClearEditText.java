/*
 * An EditText that shows a clear icon at its right end while it has text and empties the field
 * when the icon is tapped. A TextWatcher toggles the icon on every text change, and onTouchEvent
 * treats a touch released in the right padding area as a tap on the icon.
 */
package com.quareto.oillv.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 有字时右边显示一个 ×，点它清空输入框。
 */
public class ClearEditText extends EditText {
    /**
     * The clear icon, sized once in the constructor; setCompoundDrawables needs its bounds set
     * ahead of time.
     */
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // 20 dp converted to pixels, for example 40 px at density 2.
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        clearDrawable.setBounds(0, 0, size, size);
        // The field starts with no icon, since it is empty until text arrives.
        showClear(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, so the icon appears with the first character and
                // disappears when the text becomes empty.
                showClear(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void showClear(boolean show) {
        Drawable[] d = getCompoundDrawables();
        // Only the right drawable slot changes; any left, top or bottom drawables from the layout
        // are kept.
        setCompoundDrawables(d[0], d[1], show ? clearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The right drawable sits inside the total right padding, so a touch released there counts
        // as a tap on it. For example, with width 300 and total right padding 50, an x above 250
        // clears the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
