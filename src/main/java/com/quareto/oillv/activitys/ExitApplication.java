/*
 * Process-wide singleton that remembers opened activities through weak references; exit() finishes
 * every one still alive and then forgets them all.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的 Activity，退出时统一关闭
 */
public class ExitApplication {

    private static ExitApplication instance;
    /**
     * Weak references let a destroyed activity be garbage-collected even though it is never
     * removed; exit skips references that were cleared.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    /**
     * Only creation of the instance is synchronized; the list itself has no locking.
     */
    public static synchronized ExitApplication getInstance() {
        if (instance == null) {
            instance = new ExitApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(new WeakReference<Activity>(activity));
    }

    /** 关闭记录的所有 Activity */
    public void exit() {
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            // Activities already collected or already finishing are skipped.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
