/*
 * Reads the screen's pixel width and height from the resource display metrics.
 */
package com.quareto.oillv.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具
 */
public class ScreenUtils {

    /** 屏幕宽度（像素） */
    public static int getScreenW(Context context) {
        // The display metrics give the size in the current orientation, so width and height swap
        // when the device rotates.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /** 屏幕高度（像素） */
    public static int getScreenH(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
