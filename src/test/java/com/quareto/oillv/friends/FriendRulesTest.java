/*
 * Checks friend rules in the app against relations written straight into the replacement server's
 * store: friendships, blacklists in both directions, notes, failed loads and paging. Many tests
 * create people directly with someone(), tied to a province and city, then find them through the
 * nationwide list that the contacts hub opens. Each person's detail screen shows or hides buttons
 * based on the stored relation, and taps on them must raise the matching toasts. Other tests point
 * the static server URLs at an address that cannot answer and then restore them, to drive the
 * failure paths.
 */
package com.quareto.oillv.friends;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.ModifyActivity;
import com.quareto.oillv.activitys.NationFriendActivity;
import com.quareto.oillv.activitys.NewPhoneNumber;
import com.quareto.oillv.activitys.PeopleDetailActivity;
import com.quareto.oillv.beans.SortModel;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.server.Store;
import com.quareto.oillv.views.XListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the friends screens rest on: stored relations seen from both sides, and the error paths. */
@RunWith(RobolectricTestRunner.class)
public class FriendRulesTest extends FriendsTestBase {

    /** the nationwide list (from the contacts page) filtered to one province, as the user picks it */
    private static NationFriendActivity nation(AlreadyMainActivity main, String province) {
        // The nationwide list is reached through the contacts hub, like a user would open it.
        NationFriendActivity nation = open(openHub(main), R.id.ll_nation_friends, NationFriendActivity.class);
        ListView list = nation.findViewById(R.id.friend_list);
        // Waits for the screen's first load to settle before picking, so the province filter's
        // answer is the last one the list shows.
        idleUntil(() -> rows(list) != null);
        ShadowToast.reset();
        // The toast is reset before the pick, so a toast that waitToast sees later came from this
        // filter.
        pick(nation, R.id.province, R.id.lv_province, province);
        return nation;
    }

    /**
     * Returns the visibility constant (VISIBLE, GONE and so on) of one child, so a group of
     * buttons can be compared as a list.
     */
    private static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void detailButtonsFollowTheStoredStatus() {
        String me = phone();
        AlreadyMainActivity main = registerAndLogin(me, "secret");
        // All four people share the same province value, so the one province filter lists every
        // one of them.
        Store.User friend = someone("好友", 650000, 0, 0), mine = someone("我拉黑的", 650000, 0, 0);
        Store.User theirs = someone("拉黑我的", 650000, 0, 0);
        someone("陌生人", 650000, 0, 0);
        befriend(user(me), friend);
        Store.setOf(store().blacklists, user(me).id).add(mine.id);
        Store.setOf(store().blacklists, theirs.id).add(user(me).id);
        contacts(main);
        NationFriendActivity nation = nation(main, "新疆维吾尔自治区");
        ListView list = nation.findViewById(R.id.friend_list);
        // Four rows, one for each stored relation: friend, blacklisted by me, blacklisting me,
        // stranger.
        idleUntil(() -> names(list).size() == 4);

        View d = root(tap(nation, list, "好友", PeopleDetailActivity.class));
        // A friend can be messaged and has the settings entry but no add button.
        assertEquals(asList(View.VISIBLE, View.GONE, View.VISIBLE), asList(shown(d, R.id.btnSendMsg), shown(d, R.id.btnAddFriend), shown(d, R.id.rl_right)));
        d = root(tap(nation, list, "我拉黑的", PeopleDetailActivity.class));
        assertEquals(asList(View.VISIBLE, View.GONE, View.GONE), asList(shown(d, R.id.btnCancleBlack), shown(d, R.id.btnAddFriend), shown(d, R.id.btnSendMsg)));
        d = root(tap(nation, list, "拉黑我的", PeopleDetailActivity.class));
        assertEquals(asList(View.VISIBLE, View.GONE), asList(shown(d, R.id.btnAddFriend), shown(d, R.id.btnSendMsg)));
        // Someone who blacklisted me still shows the add button, but the tap is refused with a
        // toast.
        click(d, R.id.btnAddFriend);
        assertEquals("您已被对方拉黑，不能添加对反为好友", ShadowToast.getTextOfLatestToast());
        d = root(tap(nation, list, "陌生人", PeopleDetailActivity.class));
        assertEquals(asList(View.VISIBLE, View.GONE, View.GONE), asList(shown(d, R.id.btnAddFriend), shown(d, R.id.btnSendMsg), shown(d, R.id.rl_right)));
        assertEquals("添加好友", ((TextView) d.findViewById(R.id.btnAddFriend)).getText().toString());
    }

    @Test
    public void bothSidesSeeTheFriendship() {
        String b = phone(), a = phone();
        registerAndLogin(b, "secret");
        // Set after b registers, and before a searches, so 海南省 lists b.
        user(b).pro = 460000;
        AlreadyMainActivity main = registerAndLogin(a, "secret");
        contacts(main);
        NationFriendActivity nation = nation(main, "海南省");
        ListView list = nation.findViewById(R.id.friend_list);
        // The default nickname is 用户 followed by the phone number from its eighth character on.
        String bName = "用户" + b.substring(7);
        idleUntil(() -> names(list).equals(asList(bName)));
        PeopleDetailActivity detail = tap(nation, list, bName, PeopleDetailActivity.class);
        click(root(detail), R.id.btnAddFriend);
        // Adding asks for confirmation before the request is sent.
        confirm();
        waitToast("已加为好友！");

        AlreadyMainActivity bMain = loginAs(b);
        ListView bList = contacts(bMain);
        // Logged in as b, the contacts list holds a without b doing anything, so one request made
        // the friendship on both sides.
        idleUntil(() -> names(bList).equals(asList("用户" + a.substring(7))));
        View d = root(tap(bMain, bList, "用户" + a.substring(7), PeopleDetailActivity.class));
        assertEquals(View.VISIBLE, shown(d, R.id.btnSendMsg));
    }

    @Test
    public void blacklistEndsTheFriendshipAndBlocksTheOtherSide() {
        String a = phone(), b = phone();
        registerAndLogin(b, "secret");
        user(b).pro = 530000;
        user(b).city = 530100;
        AlreadyMainActivity main = registerAndLogin(a, "secret");
        // The friendship is written straight into the store; blacklisting is the only part done
        // through the screens.
        befriend(user(a), user(b));
        ListView list = contacts(main);
        String bName = "用户" + b.substring(7), aName = "用户" + a.substring(7);
        PeopleDetailActivity detail = tap(main, list, bName, PeopleDetailActivity.class);
        ModifyActivity modify = open(detail, R.id.rl_right, ModifyActivity.class);
        click(root(modify), R.id.rl_addd_black);
        confirm();
        waitToast("已将对方加入黑名单");

        AlreadyMainActivity bMain = loginAs(b);
        ListView bList = contacts(bMain);
        // Waits for the load's toast, so the empty check below runs after b's list has come back.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Blacklisting also ended the friendship on b's side.
        assertEquals(asList(), names(bList));
        // a is put in the same province and city, so b can reach a's detail through the nationwide
        // list.
        user(a).pro = 530000;
        user(a).city = 530100;
        NationFriendActivity nation = nation(bMain, "云南省");
        ListView people = nation.findViewById(R.id.friend_list);
        pick(nation, R.id.city, R.id.lv_city, "昆明市");
        idleUntil(() -> names(people).equals(asList(aName)));
        View d = root(tap(nation, people, aName, PeopleDetailActivity.class));
        // b, the one blacklisted, cannot message a.
        assertEquals(View.GONE, shown(d, R.id.btnSendMsg));
        click(d, R.id.btnAddFriend);
        assertEquals("您已被对方拉黑，不能添加对反为好友", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remarkIsShownSortedAndFoundInTheList() {
        String me = phone();
        AlreadyMainActivity main = registerAndLogin(me, "secret");
        befriend(user(me), someone("王芳", 0, 0, 0));
        Store.User chen = someone("陈静", 0, 0, 0);
        befriend(user(me), chen);
        ListView list = contacts(main);
        PeopleDetailActivity detail = tap(main, list, "王芳", PeopleDetailActivity.class);
        ModifyActivity modify = open(detail, R.id.rl_right, ModifyActivity.class);
        type(root(modify), R.id.et_beizhu_name, "阿芳");
        click(root(modify), R.id.tv_submit_beizhu);
        waitToast("备注修改成功");
        // The note replaces the nickname in the list, and both the sort order and the letter
        // filter act on the note.
        assertEquals(asList("阿芳", "陈静"), names(list));
        type(root(main), R.id.filter_edit, "af");
        assertEquals(asList("阿芳"), names(list));

        detail = tap(main, list, "阿芳", PeopleDetailActivity.class);
        modify = open(detail, R.id.rl_right, ModifyActivity.class);
        click(root(modify), R.id.tv_submit_beizhu);
        // Submitting the note unchanged is refused without a request.
        assertEquals("内容未修改", ShadowToast.getTextOfLatestToast());
        pull(list);
        // After a pull to refresh, the list from the server still shows the note.
        idleUntil(() -> names(list).equals(asList("阿芳", "陈静")));

        SortModel noNote = new SortModel(); // a friend whose note was never set
        noNote.setNickname("陈静");
        // Launched directly with a SortModel that has no note, and with the friend's id passed as
        // a string.
        modify = launch(ModifyActivity.class, new Intent().putExtra("sortbean", noNote).putExtra("id", "" + chen.id));
        type(root(modify), R.id.et_beizhu_name, "静静");
        click(root(modify), R.id.tv_submit_beizhu);
        waitToast("备注修改成功");
    }

    @Test
    public void failedFirstLoadThenSearchLettersRefreshAndHeaderTap() {
        String me = phone();
        AlreadyMainActivity main = registerAndLogin(me, "secret");
        Store.User wang = someone("王芳", 0, 0, 0);
        // A friend without a company, so the search must handle a null field.
        wang.company = null;
        befriend(user(me), wang);
        String url = Constant.FRIENDSLIST;
        Constant.FRIENDSLIST = url.replace(Constant.BASEURL, "http://127.0.0.1:1");
        ListView list = contacts(main);
        waitToast(main.getString(R.string.network_is_wrong));
        // Filtering and touching the sidebar while the list is empty after the failed load.
        type(root(main), R.id.filter_edit, "wang");
        main.findViewById(R.id.sidrbar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowToast.reset();
        pull(list);
        // The refresh fails in the same way as the first load.
        waitToast(main.getString(R.string.network_is_wrong));
        Constant.FRIENDSLIST = url;
        pull(list); // the failed refresh has closed its header, so this one asks again
        idleUntil(() -> names(list).equals(asList("王芳")));
        type(root(main), R.id.filter_edit, "wang"); // no company
        // The letters match the nickname even though the company is null.
        assertEquals(asList("王芳"), names(list));
        list.performItemClick(null, 1, 0); // the search row
        // Tapping the search row starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anAnswerAfterLeavingIsDropped() {
        AlreadyMainActivity main = registerAndLogin(phone(), "secret");
        // A refresh is started and its answer is still on the way.
        pull(contacts(main));
        // the user leaves before the refreshed list comes
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        long answered = System.currentTimeMillis() + 1000;
        // Idles a second past the destroy, so the late answer arrives at a destroyed screen; the
        // test passes if nothing throws.
        idleUntil(() -> System.currentTimeMillis() > answered);
    }

    @Test
    public void emptyResultsAndPaging() {
        String me = phone();
        AlreadyMainActivity main = registerAndLogin(me, "secret");
        contacts(main);
        NationFriendActivity nation = nation(main, "青海省");
        // No one is in 青海省, so the search ends with this toast.
        waitToast("没有搜索到相关结果");
        ListView list = nation.findViewById(R.id.friend_list);
        assertEquals(0, rows(list).getCount());
        for (int i = 0; i < 12; i++) {
            someone("宁夏" + (char) ('A' + i), 640000, 0, 0);
        }
        pick(nation, R.id.province, R.id.lv_province, "宁夏回族自治区");
        // Twelve people are made, but the first page shows ten.
        idleUntil(() -> names(list).size() == 10);
        ((XListView) list).mFooterView.performClick();
        idleUntil(() -> names(list).size() == 12);
        // Not counting header and footer rows, the list holds all 12.
        assertEquals(12, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The last row, 宁夏L, comes from the second page and still opens its own detail.
        PeopleDetailActivity last = tap(nation, list, "宁夏L", PeopleDetailActivity.class);
        assertEquals("宁夏L", ((TextView) last.findViewById(R.id.people_name)).getText().toString());

        // The phone book's only entry belongs to no account the test made, so the phone-match
        // screen shows its no-match tip.
        phoneBook("同事", "13900000000");
        NewPhoneNumber match = open(openHub(main), R.id.ll_phone_friends, NewPhoneNumber.class);
        TextView tip = match.findViewById(R.id.tipText);
        idleUntil(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("通讯录中没有匹配的用户", tip.getText().toString());
    }
}
