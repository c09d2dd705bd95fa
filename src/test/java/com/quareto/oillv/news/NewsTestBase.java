package com.quareto.oillv.news;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quareto.oillv.AppTestBase;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.views.XListView;


import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Ways into the news area's screens and readings of their lists. */
abstract class NewsTestBase extends AppTestBase {

    private static int users;

    /** a new user registered and logged in through the app, on the main screen */
    static AlreadyMainActivity login() {
        return registerAndLogin(String.format("1377%07d", (System.nanoTime() / 1000 + users++ * 7919) % 10000000), "abc123");
    }

    /** the main screen with the given bottom tab opened */
    static AlreadyMainActivity openTab(int tabId) {
        AlreadyMainActivity main = login();
        // the main screen opens its first tab once the profile has come
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("tab0") != null);
        click(main.getWindow().getDecorView(), tabId);
        return main;
    }

    /** the fragment of the given type, looked for among the activity's fragments and their children */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (type.isInstance(f)) {
                return (T) f;
            }
            if (f != null && f.getChildFragmentManager().getFragments() != null) {
                all.addAll(f.getChildFragmentManager().getFragments());
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** data rows of an XListView (its own header and footer left out) */
    static int rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** waits until the list has that many data rows */
    static void waitRows(ListView list, int n) {
        try {
            idleUntil(() -> rows(list) == n);
        } catch (AssertionError e) {
            throw new AssertionError("expected " + n + " rows, have " + rows(list));
        }
    }

    /** the row view for data row i, bound afresh by the list's adapter */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    static boolean grey(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor() == Color.rgb(153, 153, 153);
    }

    /** taps data row i of an XListView */
    static void tapRow(ListView list, int i) {
        int p = i + list.getHeaderViewsCount();
        list.performItemClick(row(list, i), p, p);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** taps the "load more" footer */
    static void loadMore(XListView list) {
        list.mFooterView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** drags the list down from its top and lets go (pull to refresh) */
    static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 40; y <= 400; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** taps a popup button until its popup shows (it has none before the filter data came) */
    static void openPopup(View root, int id) {
        idleUntil(() -> {
            root.findViewById(id).performClick();
            return latestPopup() != null && latestPopup().isShowing();
        });
    }

    static PopupWindow latestPopup() {
        return app().getLatestPopupWindow();
    }

    /** picks row i of the list shown in the latest popup */
    static void pickInPopup(int listId, int i) {
        ListView list = (ListView) latestPopup().getContentView().findViewById(listId);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** a page served by the replacement server, as a browser would fetch it */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
