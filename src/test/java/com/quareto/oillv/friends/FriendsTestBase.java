package com.quareto.oillv.friends;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quareto.oillv.AppTestBase;
import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AddNewFriends;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.server.ReplacementServer;
import com.quareto.oillv.server.Store;
import com.quareto.oillv.rongyun.ConversationActivity;
import com.quareto.oillv.utils.Tools;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the friends tests: people made on the server, the contacts tab, lists, dialogs. */
abstract class FriendsTestBase extends AppTestBase {
    static int seq = 0;

    /** lets the screens finish what they queued, so nothing runs after the test's app is gone */
    @After
    public void settle() {
        idleUntil(() -> true);
    }

    static String phone() {
        return String.format("1588%07d", ++seq);
    }

    static Store store() {
        try {
            return ReplacementServer.startFromProperty().store;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** someone else who registered (made on the server), with the profile the people lists show */
    static Store.User someone(String nickname, int pro, int city, int category) {
        Store.User u = store().addUser(phone(), "secret");
        u.nickname = nickname;
        u.pro = pro;
        u.city = city;
        u.category = category;
        u.company = nickname + "的公司";
        return u;
    }

    static Store.User user(String phone) {
        return store().userByMobile(phone);
    }

    static void befriend(Store.User a, Store.User b) {
        Store.setOf(store().friends, a.id).add(b.id);
        Store.setOf(store().friends, b.id).add(a.id);
    }

    /** the main screen's contacts page (messages/contacts tab, then the contacts label), loaded */
    static ListView contacts(AlreadyMainActivity main) {
        ShadowToast.reset();
        click(root(main), R.id.tab_info);
        click(root(main), R.id.tv_address);
        idleUntil(() -> main.findViewById(R.id.country_lvcountry) != null);
        ListView list = main.findViewById(R.id.country_lvcountry);
        idleUntil(() -> rows(list) != null || ShadowToast.getTextOfLatestToast() != null);
        return list;
    }

    static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** the names a people list shows (remark before nickname) */
    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter a = rows(list);
        for (int i = 0; a != null && i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            View name = row.findViewById(R.id.sort_name) != null ? row.findViewById(R.id.sort_name) : row.findViewById(R.id.people_name);
            out.add(((TextView) name).getText().toString());
        }
        return out;
    }

    /** taps the row of a people list showing the name, and launches the screen it opens */
    static <T extends Activity> T tap(Activity host, ListView list, String name, Class<T> type) {
        int i = names(list).indexOf(name);
        if (i < 0) {
            throw new AssertionError(name + " not in " + names(list));
        }
        list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
        return next(host, type);
    }

    static AddNewFriends openHub(AlreadyMainActivity main) {
        click(root(main), R.id.ll_add_friend);
        return next(main, AddNewFriends.class);
    }

    /** taps a view and launches the screen it opens */
    static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        click(root(from), id);
        return next(from, type);
    }

    /** picks a row by its text in the drop-down of a PopupButton */
    static void pick(Activity a, int button, int listId, String text) {
        click(root(a), button);
        ListView list = app().getLatestPopupWindow().getContentView().findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    /** the chat screen that a tap opens (the chat area shows it) */
    static Intent chatOpenedBy(Activity from, Runnable tap) {
        tap.run();
        Intent chat = shadowOf(from).getNextStartedActivity();
        if (chat == null || !chat.getComponent().getClassName().equals(ConversationActivity.class.getName())) {
            throw new AssertionError("no chat opened: " + chat);
        }
        return chat;
    }

    /** the user comes back to the main screen */
    static void resume(AlreadyMainActivity main) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idleUntil(() -> true);
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** pulls a pull-to-refresh list down and lets go */
    static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
    }

    /** logs out the way the app does, then logs in as another account through the login screen */
    static AlreadyMainActivity loginAs(String phone) {
        Tools.btnExitApp(RuntimeEnvironment.getApplication());
        return logIn(phone, "secret");
    }

    /** the phone book that NewPhoneNumber reads: the contacts provider with these name/number pairs */
    static void phoneBook(String... nameNumber) {
        MatrixCursor rows = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
        for (int i = 0; i < nameNumber.length; i += 2) {
            rows.addRow(new Object[]{nameNumber[i], nameNumber[i + 1]});
        }
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                return rows;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues v) {
                return null;
            }

            public int delete(Uri uri, String s, String[] a) {
                return 0;
            }

            public int update(Uri uri, ContentValues v, String s, String[] a) {
                return 0;
            }
        });
    }
}
