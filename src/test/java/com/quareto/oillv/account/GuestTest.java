/*
 * Exercises the guest screen reached from the login screen's see button, against the replacement
 * server. Tests that need data first register a user, then clear saved preferences so the app no
 * longer treats anyone as logged in. They cover the guest me tab's links and login form, including
 * one failed request and one left unanswered. They also cover the post and user lists with their
 * detail screens, and check that a recreated guest screen shows a single tab.
 */
package com.quareto.oillv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.quareto.oillv.AppTestBase;
import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.FaTieActivity;
import com.quareto.oillv.activitys.GetPwdActivity;
import com.quareto.oillv.activitys.LoginActivity;
import com.quareto.oillv.activitys.NoLoginActivity;
import com.quareto.oillv.activitys.PeopleDetailActivity;
import com.quareto.oillv.activitys.RegisterActivity;
import com.quareto.oillv.activitys.TieZiDetailActivity;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.SortModel;
import com.quareto.oillv.beans.TieZiBean;
import com.quareto.oillv.server.ReplacementServer;
import com.quareto.oillv.server.Store;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.views.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Browsing as a guest from the login screen's "see" button; the guest "me" tab. */
@RunWith(RobolectricTestRunner.class)
public class GuestTest extends AppTestBase {

    @Test
    public void guestMeTabRegistersAndLogsIn() throws Exception {
        registerAndLogin("13800000031", "secret1");
        // Clears the stored login state, so what follows runs as a guest.
        new SPUtils(RuntimeEnvironment.getApplication()).clearSP();
        NoLoginActivity guest = openGuest();
        View root = guest.getWindow().getDecorView();
        click(root, R.id.tab_no_me);
        click(root, R.id.register);
        // Each link is checked through the activity it starts, while the guest screen stays open.
        assertNotNull(next(guest, RegisterActivity.class));
        click(root, R.id.findpwd);
        assertNotNull(next(guest, GetPwdActivity.class));
        click(root, R.id.btn_login);
        // The empty account is reported first, before the empty password.
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        type(root, R.id.nologin_account, "13800000031");
        click(root, R.id.btn_login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(root, R.id.nologin_pwd, "secret2");
        click(root, R.id.btn_login);
        idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(root, R.id.nologin_pwd, "secret1");
        click(root, R.id.btn_login);
        idleUntil(guest::isFinishing);
        assertNotNull(next(guest, AlreadyMainActivity.class));
        // A successful login leaves a session in preferences; it is kept so the later login can be
        // spotted on the server.
        String session = new SPUtils(guest).takePlumSession();
        assertNotNull(session);

        // no answer: the button comes back with a notice
        ActivityController<NoLoginActivity> again = Robolectric.buildActivity(NoLoginActivity.class).setup();
        View form = root(again.get());
        click(form, R.id.tab_no_me);
        type(form, R.id.nologin_account, "13800000031");
        type(form, R.id.nologin_pwd, "secret1");
        String login = Constant.LOGIN;
        // Points the login address at port 1 on this machine so the request fails, and restores it
        // right after the click so later requests use the real address.
        Constant.LOGIN = login.replace(Constant.BASEURL, "http://127.0.0.1:1");
        click(form, R.id.btn_login);
        Constant.LOGIN = login;
        waitToast(guest.getString(R.string.network_is_wrong));
        // The button reading 登录 again shows the screen has left its waiting state.
        assertEquals("登录", text(form, R.id.btn_login));
        // the screen is left before the answer comes
        click(form, R.id.btn_login);
        again.pause().stop().destroy();
        Store store = ReplacementServer.startFromProperty().store;
        // Waits until the store no longer maps the earlier session to any user, a sign that the
        // server has handled the second login.
        idleUntil(() -> store.userBySession(session) == null);
        // Then runs the main looper for one more second so the answer reaches the destroyed
        // screen; the test fails if that throws.
        long answered = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > answered);
    }

    @Test
    public void guestSeesUsersAndPosts() {
        registerAndLogin("13800000032", "secret1");
        FaTieActivity fatie = launch(FaTieActivity.class);
        type(fatie.getWindow().getDecorView(), R.id.fatie_content, "今天螺纹钢到货");
        click(fatie.getWindow().getDecorView(), R.id.fatie_send);
        idleUntil(fatie::isFinishing);
        new SPUtils(RuntimeEnvironment.getApplication()).clearSP();

        NoLoginActivity guest = openGuest();
        View root = guest.getWindow().getDecorView();
        XListView posts = root.findViewById(R.id.tiezi_list_layout);
        // More than 2 rows means the header, the footer and at least one post.
        idleUntil(() -> posts.getCount() > 2);
        // Position 1 is the first post, because the header row is 0.
        posts.performItemClick(null, 1, 1);
        Intent detail = app().getNextStartedActivity();
        assertEquals(TieZiDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The post written above comes back as the serialized extra.
        assertEquals("今天螺纹钢到货", ((TieZiBean) detail.getSerializableExtra("tizibean")).getContent());

        click(root, R.id.tab_no_userlist);
        XListView users = root.findViewById(R.id.friend_list);
        // page on (tapping the footer) until the new user's row has come
        idleUntil(() -> {
            // Skips the header at 0 and the footer at the end; getView with no row to reuse builds
            // a fresh row to read the name from.
            for (int i = 1; i < users.getCount() - 1; i++) {
                TextView name = users.getAdapter().getView(i, null, users).findViewById(R.id.people_name);
                // Nickname given by registerAndLogin: 用户 plus the last four digits of the phone.
                if ("用户0032".equals(name.getText().toString())) {
                    users.performItemClick(null, i, i);
                    return true;
                }
            }
            // Taps the footer to ask for the next page; while a load is pending, startLoadMore
            // ignores further taps, so repeated checks do not pile up requests.
            users.mFooterView.performClick();
            return false;
        });
        Intent person = app().getNextStartedActivity();
        assertEquals(PeopleDetailActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("用户0032", ((SortModel) person.getSerializableExtra("modelbean")).getNickname());
    }

    /** made anew (as on a rotation), the guest screen still shows one tab at a time */
    @Test
    public void recreatedGuestScreenShowsOneTab() {
        ActivityController<NoLoginActivity> screen = Robolectric.buildActivity(NoLoginActivity.class).setup();
        click(root(screen.get()), R.id.tab_no_me);
        // Recreates the activity as a configuration change would, with the fragment manager
        // restoring its fragments.
        screen.recreate();
        click(root(screen.get()), R.id.tab_no_me);
        List<String> shown = new ArrayList<>();
        // Collects the tag of every fragment that is not hidden, so a second visible tab or
        // restored copy would show up in the list.
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                shown.add(f.getTag());
            }
        }
        assertEquals("[me]", shown.toString());
    }

    /**
     * Opens the login screen and taps see, returning the guest screen it started.
     */
    private static NoLoginActivity openGuest() {
        LoginActivity login = launch(LoginActivity.class);
        click(login.getWindow().getDecorView(), R.id.seesee);
        return next(login, NoLoginActivity.class);
    }
}
