package com.quareto.oillv.posts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quareto.oillv.AppTestBase;
import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.CircleActivity;
import com.quareto.oillv.activitys.FaTieActivity;
import com.quareto.oillv.activitys.LoginActivity;
import com.quareto.oillv.activitys.TieZiListActivity;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.views.XListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logins, posts and list taps that the posts tests share. */
public abstract class PostsTestBase extends AppTestBase {

    /** a phone number no other test has registered */
    static String phone() {
        return String.format("139%08d", System.nanoTime() / 1000 % 100000000);
    }

    /** the main screen of the user logged in last */
    static AlreadyMainActivity main;

    /** registers a user with a fresh phone number and logs in; the phone number */
    static String newUser() {
        String phone = phone();
        main = registerAndLogin(phone, "123456");
        profileOf(phone);
        return phone;
    }

    /** waits until the main screen has stored the profile of the user with this phone */
    static void profileOf(String phone) {
        String name = "用户" + phone.substring(phone.length() - 4);
        PersonDBManager db = new PersonDBManager(RuntimeEnvironment.getApplication());
        idleUntil(() -> db.findPerson() != null && name.equals(db.findPerson().getNickname()));
    }

    /** logs a registered user in through the login screen */
    static AlreadyMainActivity login(String phone) {
        LoginActivity login = launch(LoginActivity.class);
        View root = login.getWindow().getDecorView();
        type(root, R.id.account, phone);
        type(root, R.id.pwd, "123456");
        click(root, R.id.login);
        idleUntil(login::isFinishing);
        main = next(login, AlreadyMainActivity.class);
        profileOf(phone);
        return main;
    }

    /** publishes a text post through the publish screen */
    static void publish(String text) {
        FaTieActivity fatie = launch(FaTieActivity.class);
        View root = fatie.getWindow().getDecorView();
        type(root, R.id.fatie_content, text);
        click(root, R.id.fatie_send);
        idleUntil(fatie::isFinishing);
    }

    /** the circle screen, from the main screen's tab */
    static CircleActivity circle() {
        click(main.getWindow().getDecorView(), R.id.tab_circle);
        return next(main, CircleActivity.class);
    }

    /** the view of the circle screen's page: 0 all posts, 1 friends' posts */
    static View page(CircleActivity circle, int i) {
        return circle.getSupportFragmentManager().getFragments().get(i).getView();
    }

    /** picks a row of a filter button's popup and waits for the list's new answer */
    static void pick(View page, int button, String name) {
        page.findViewById(button).performClick();
        ListView rows = (ListView) app().getLatestPopupWindow().getContentView();
        XListView list = page.findViewById(R.id.tiezi_list_layout);
        ListAdapter before = list.getAdapter();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (name.equals(rows.getAdapter().getItem(i))) {
                shadowOf(rows).performItemClick(i);
                idleUntil(() -> list.getAdapter() != before);
                return;
            }
        }
        throw new AssertionError(name);
    }

    /** the main screen's me tab */
    static View meTab() {
        click(main.getWindow().getDecorView(), R.id.tab_me);
        return main.getWindow().getDecorView();
    }

    /** from the me tab: 0 my posts, 5 comments and replies to me */
    static TieZiListActivity list(int type) {
        click(meTab(), type == 0 ? R.id.rl_mepublish : R.id.rl_dongtai);
        return next(main, TieZiListActivity.class);
    }

    /** the screen's post list once its first answer has come */
    static XListView loaded(Activity screen) {
        return loaded(screen.getWindow().getDecorView());
    }

    static XListView loaded(View screen) {
        XListView list = screen.findViewById(R.id.tiezi_list_layout);
        idleUntil(() -> list.getAdapter() != null || screen.findViewById(R.id.no_tiezi).getVisibility() == View.VISIBLE);
        return list;
    }

    /** number of post rows */
    static int rows(XListView list) {
        ListAdapter a = list.getAdapter();
        return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** a row's view, bound by the list's adapter */
    static View row(XListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    static <T extends Activity> T open(Activity host, XListView list, int i, Class<T> type) {
        shadowOf(list).performItemClick(i + list.getHeaderViewsCount());
        return next(host, type);
    }

    /** hands the host the result of the screen it started for a result, as Android does when that screen closes */
    static void returned(Activity host, int resultCode) {
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, resultCode, null);
    }

    /** the logged-in user's id */
    static int myId() {
        return new PersonDBManager(RuntimeEnvironment.getApplication()).findPerson().getId();
    }

    /** answer of a map called with the logged-in user's session */
    static String get(String map) {
        try (java.io.InputStream in = new java.net.URL(Constant.BASEURL + "/api.php?map=" + map + "&plum_session_api="
                + new SPUtils(RuntimeEnvironment.getApplication()).takePlumSession()).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** types into the comment popup, sends, and waits for the toast */
    static String sendPopup(String text) {
        PopupWindow popup = app().getLatestPopupWindow();
        View root = popup.getContentView();
        type(root, R.id.comment, text);
        ShadowToast.reset();
        click(root, R.id.submit_comment);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
