/*
 * Stand-in for ShareSDK's ShareSDK entry class: nothing to set up, since the stand-in OnekeyShare
 * hands the share to Android's own share chooser.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
