/*
 * Stand-in for the XG push SDK's XGPushManager (Tencent push service): a plain no-op. There is no
 * push service here; the two activity hooks the app calls do nothing.
 */
package com.tencent.android.tpush;

import android.app.Activity;

public class XGPushManager {

    public static void onActivityStarted(Activity activity) {
    }

    public static void onActivityStoped(Activity activity) {
    }
}
