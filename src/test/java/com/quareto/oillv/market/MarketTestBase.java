package com.quareto.oillv.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quareto.oillv.AppTestBase;
import com.quareto.oillv.R;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.utils.SPUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Taps and looks-ups the market screens need: tabs, filter popups, spinners, rows, and a direct call to the server for data set up beforehand. */
abstract class MarketTestBase extends AppTestBase {

    static String newPhone() {
        return "139" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
    }

    /** taps a main-screen tab and gives the fragment of the given type shown in it (also inside the news pager) */
    static <T extends Fragment> T tab(FragmentActivity main, int tabId, Class<T> type) {
        // the main screen shows its tabs once the profile has come
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("tab0") != null);
        click(main.getWindow().getDecorView(), tabId);
        List<Fragment> all = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (type.isInstance(all.get(i))) {
                return type.cast(all.get(i));
            }
            if (all.get(i) != null && all.get(i).getChildFragmentManager().getFragments() != null) {
                all.addAll(all.get(i).getChildFragmentManager().getFragments());
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** opens a filter tab's popup and taps the row showing the text in its list (left or right list id) */
    static void pick(View root, int tabId, int listId, String text) {
        click(root, tabId);
        tapRow((ListView) app().getLatestPopupWindow().getContentView().findViewById(listId), text);
    }

    /** a list of the screen once its first page has come (a pick made before would get both answers' rows) */
    static ListView loaded(View root, int listId) {
        ListView list = root.findViewById(listId);
        idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** picks as above and waits until the list has been loaded again (each first page gets a new adapter) */
    static void pick(View root, int tabId, int listId, String text, ListView reloaded) {
        Object before = reloaded.getAdapter();
        pick(root, tabId, listId, text);
        idleUntil(() -> reloaded.getAdapter() != before);
    }

    /** the texts of a list's rows (one-line rows, or the title of market rows); null for header and footer */
    static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            TextView t = v instanceof TextView ? (TextView) v : (TextView) v.findViewById(R.id.tv_title);
            texts.add(t == null ? null : t.getText().toString());
        }
        return texts;
    }

    static void tapRow(ListView list, String text) {
        int i = texts(list).indexOf(text);
        if (i < 0) {
            throw new AssertionError("no row " + text + " in " + texts(list));
        }
        list.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** pulls a list down from its top and lets go (pull to refresh) */
    static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** picks province and city in a publish form's spinners */
    static void region(Activity form, String province, String city) {
        choose((Spinner) form.findViewById(R.id.spinner_province), province);
        choose((Spinner) form.findViewById(R.id.spinner_city), city);
    }

    private static void choose(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(text)) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** taps the form's publish button and checks the toast it gives */
    static void publish(View form, String toast) {
        ShadowToast.reset();
        click(form, R.id.btn_fabu);
        idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String session() {
        return new SPUtils(RuntimeEnvironment.getApplication()).takePlumSession();
    }

    /** calls a map of the replacement server directly (data set up beforehand, results checked after) */
    static JSONObject call(String map, String... params) throws Exception {
        return new JSONObject(fetch(Constant.BASEURL + "/api.php?map=" + map, params));
    }

    static String fetch(String url, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(out);
        }
        return out.toString("UTF-8");
    }

    /** publishes a supply post for the logged-in user without the form */
    static void supply(String title, int pro, int city) throws Exception {
        call("api_supply_add&plum_session_api=" + session(), "title", title, "name", "王经理", "mobile", "13800000000",
                "des", "求购说明", "pro", "" + pro, "city", "" + city);
    }
}
