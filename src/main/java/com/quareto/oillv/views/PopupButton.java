/*
 * A Button that toggles a PopupWindow holding a caller-supplied view, shown just below the button.
 * setPopupView builds the window; each click then shows it or dismisses it. The popup is created
 * full screen width.
 */
package com.quareto.oillv.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

/**
 * 点一下在按钮下方弹出 setPopupView 给的视图，再点一下收起；没设视图时不弹。
 */
public class PopupButton extends Button {
    private PopupWindow popupWindow;

    public PopupButton(Context context) {
        super(context);
    }

    public PopupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPopupView(View view) {
        // Any popup already showing is closed before it is replaced.
        hidePopup();
        // A view can have only one parent, so it is detached from its old one before the popup
        // takes it.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        popupWindow = new PopupWindow(view, getResources().getDisplayMetrics().widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background set and outside touches enabled, a tap outside the popup can dismiss
        // it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
    }

    public void hidePopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public boolean performClick() {
        // The normal click handling, including any OnClickListener, runs before the popup toggles.
        super.performClick();
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAsDropDown(this);
            }
        }
        // Always reports the click as handled, even when no popup is set.
        return true;
    }
}
