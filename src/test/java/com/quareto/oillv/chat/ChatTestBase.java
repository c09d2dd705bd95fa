package com.quareto.oillv.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quareto.oillv.AppTestBase;
import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AddNewFriends;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.CreateGroup;
import com.quareto.oillv.activitys.GroupDetail;
import com.quareto.oillv.activitys.GroupList;
import com.quareto.oillv.activitys.JoinGroupFriends;
import com.quareto.oillv.activitys.JoinGroupMessage;
import com.quareto.oillv.activitys.MyGroupActivity;
import com.quareto.oillv.activitys.PeopleDetailActivity;
import com.quareto.oillv.fragment.AddressAndInfoFrag;
import com.quareto.oillv.rongyun.ConversationActivity;
import com.quareto.oillv.rongyun.RongCloudEvent;
import com.quareto.oillv.server.ReplacementServer;
import com.quareto.oillv.server.Store;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** Logins, friends, chat screens and group screens that the chat tests share. */
abstract class ChatTestBase extends AppTestBase {
    static final String PWD = "secret";
    /** the main screen of whoever logged in last */
    static AlreadyMainActivity current;
    private static int seq;

    /** a new app process would make RongCloudEvent anew: drop the one an earlier test's app made */
    @Before
    public void freshRongCloudEvent() throws Exception {
        Field instance = RongCloudEvent.class.getDeclaredField("mRongCloudInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        RongCloudEvent.init(RuntimeEnvironment.getApplication());
    }

    /** a phone number in the chat area's range (13916...) */
    static String phone() {
        return String.format("13916%06d", (System.nanoTime() / 1000 + ++seq) % 1000000);
    }

    static Store.User user(String phone) {
        try {
            return ReplacementServer.startFromProperty().store.userByMobile(phone);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static int id(String phone) {
        return user(phone).id;
    }

    static String nick(String phone) {
        return "用户" + phone.substring(phone.length() - 4);
    }

    /** logs out as the app does; the next user is on another phone, whose IM kit has not cached anyone yet */
    static void logout() throws Exception {
        Tools.btnExitApp(RuntimeEnvironment.getApplication());
        Field cache = RongIM.class.getDeclaredField("userInfoCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** registers and logs in through the app's screens (after logging out whoever was in) */
    static AlreadyMainActivity signUp(String phone) throws Exception {
        logout();
        return current = registerAndLogin(phone, PWD);
    }

    /** logs out and logs in as another account through the login screen */
    static AlreadyMainActivity loginAs(String phone) throws Exception {
        logout();
        return current = logIn(phone, PWD);
    }

    /** adds the other account as a friend on its detail screen (as the people lists open it) */
    static void befriend(String other) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PeopleDetailActivity.class).putExtra("mid", id(other));
        PeopleDetailActivity people = launch(PeopleDetailActivity.class, intent);
        idleUntil(() -> nick(other).equals(text(people, R.id.people_name)));
        ShadowToast.reset();
        click(root(people), R.id.btnAddFriend);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitToast("已加为好友！");
    }

    /** the logged-in user's call of an app map (as the group screens send it), its answer */
    static JSONObject call(String url, String params) throws Exception {
        String session = new SPUtils(RuntimeEnvironment.getApplication()).takePlumSession();
        return new JSONObject(new Scanner(new URL(url + session + params).openStream(), "UTF-8").useDelimiter("\\A").next());
    }

    static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        app().clearNextStartedActivities();
        click(root(from), id);
        return next(from, type);
    }

    /** the hub that the contacts page's add-friend row opens */
    static AddNewFriends hub(AlreadyMainActivity main) {
        click(root(main), R.id.tab_info);
        click(root(main), R.id.tv_address);
        return open(main, R.id.ll_add_friend, AddNewFriends.class);
    }

    static MyGroupActivity myGroups(AlreadyMainActivity main) {
        return loaded(open(hub(main), R.id.ll_my_group, MyGroupActivity.class));
    }

    static MyGroupActivity loaded(MyGroupActivity groups) {
        idleUntil(() -> ((ListView) groups.findViewById(R.id.lv_group)).getAdapter() != null);
        return groups;
    }

    /** the current user makes a group through my groups, create, pick friends */
    static void group(String name, String brief, String... friends) throws Exception {
        CreateGroup create = open(myGroups(current), R.id.ll_creat_group, CreateGroup.class);
        type(root(create), R.id.et_group_name, name);
        type(root(create), R.id.et_group_brief, brief);
        JoinGroupFriends join = open(create, R.id.ll_next, JoinGroupFriends.class);
        for (String f : friends) {
            tapRow(join.findViewById(R.id.lv_friends), f);
        }
        ShadowToast.reset();
        click(root(join), R.id.btn_sure);
        waitToast("创建成功");
    }

    /** searches the group list by keyword and waits for the answer */
    static void search(GroupList list, String keyword) {
        idleUntil(() -> ((ListView) list.findViewById(R.id.lv_groups)).getAdapter() != null);
        type(root(list), R.id.etSearch, keyword);
        click(root(list), R.id.btnSearch);
        settled(list); // the first list may already show only matching groups, before the search's answer
        idleUntil(() -> !rows(list.findViewById(R.id.lv_groups)).isEmpty()
                && rows(list.findViewById(R.id.lv_groups)).stream().allMatch(r -> r.contains(keyword)));
    }

    /** the detail screen of a group, found through my groups and the group search */
    static GroupDetail detail(String name) throws Exception {
        GroupList list = open(myGroups(current), R.id.ll_add_group, GroupList.class);
        search(list, name);
        tapRow(list.findViewById(R.id.lv_groups), name);
        GroupDetail detail = next(list, GroupDetail.class);
        idleUntil(() -> name.equals(text(detail, R.id.group_name)));
        return detail;
    }

    /** the current user applies to the group (and so joins it) */
    static void join(String name) throws Exception {
        JoinGroupMessage apply = open(detail(name), R.id.group_submit, JoinGroupMessage.class);
        ShadowToast.reset();
        click(root(apply), R.id.btn_apply);
        waitToast("已加入该群");
    }

    /** the texts of each row of a list (header rows left out) */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); a != null && i < a.getCount() - list.getFooterViewsCount(); i++) {
            out.add(texts(a.getView(i, null, list)));
        }
        return out;
    }

    /** the visible texts of a view, joined by "/" */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView && !(v instanceof EditText)) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            sb.append(sb.length() > 0 && !t.isEmpty() ? "/" : "").append(t);
        }
        return sb.toString();
    }

    /** taps the list row whose texts contain the given text */
    static void tapRow(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
                return;
            }
        }
        throw new AssertionError(text + " not in " + rows);
    }

    /** the conversation list of the messages page of the main screen */
    static ListView conversations(AlreadyMainActivity main) {
        click(root(main), R.id.tab_info);
        click(root(main), R.id.tv_news);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddressAndInfoFrag) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof ConversationListFragment) {
                        return (ListView) c.getView();
                    }
                }
            }
        }
        throw new AssertionError("no conversation list");
    }

    /** the chat screen's messages list, input and send button (the IM kit's fragment) */
    static ViewGroup chatView(ConversationActivity chat) {
        return (ViewGroup) chat.getSupportFragmentManager().findFragmentById(R.id.chat_frag).getView();
    }

    static List<String> messages(ConversationActivity chat) {
        return rows((ListView) chatView(chat).getChildAt(0));
    }

    static void send(ConversationActivity chat, String text) {
        ViewGroup bar = (ViewGroup) chatView(chat).getChildAt(1);
        ((EditText) bar.getChildAt(0)).setText(text);
        bar.getChildAt(1).performClick();
        idleUntil(() -> messages(chat).toString().contains(text));
    }
}
