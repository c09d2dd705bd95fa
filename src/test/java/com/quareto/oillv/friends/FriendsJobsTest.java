/*
 * Runs the friends area end to end under Robolectric. Each test logs a fresh account in and seeds
 * people and friendships straight into the replacement server's store through the base helpers. It
 * then taps through the screens and checks both what the lists show and what the store holds
 * afterwards. Tests reach the other screens from the contacts tab through contacts(main) and the
 * add-friend hub. After a change made on another screen they call resume(main), so the contacts
 * list is read again before its names are compared. phone() hands out a new number on each call,
 * so the accounts made by different tests don't share a mobile.
 */
package com.quareto.oillv.friends;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AddNewFriends;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.KeFuActivity;
import com.quareto.oillv.activitys.ModifyActivity;
import com.quareto.oillv.activitys.MyBlackListActivity;
import com.quareto.oillv.activitys.NationFriendActivity;
import com.quareto.oillv.activitys.NewPhoneNumber;
import com.quareto.oillv.activitys.PeopleDetailActivity;
import com.quareto.oillv.activitys.SettingActivity;
import com.quareto.oillv.activitys.SouSuoActivity;
import com.quareto.oillv.rongyun.ConversationActivity;
import com.quareto.oillv.server.Store;
import com.quareto.oillv.views.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The friends area, from the main screen's contacts tab. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest extends FriendsTestBase {

    /**
     * Registers me with the password "secret" and logs in, then links each named person to me in
     * both directions in the store; these friendships are written after login and before any test
     * opens the contacts tab.
     */
    private static AlreadyMainActivity mainWithFriends(String me, String... names) {
        AlreadyMainActivity main = registerAndLogin(me, "secret");
        for (String n : names) {
            // The friends get zero province, city and category, which the contacts list doesn't
            // check.
            befriend(user(me), someone(n, 0, 0, 0));
        }
        return main;
    }

    @Test
    public void friendListSortedByPinyinWithLetterBar() {
        // The names mix a digit-led name, a Latin one and Chinese ones with different pinyin
        // initials, so the expected order tests all three kinds of sort key.
        AlreadyMainActivity main = mainWithFriends(phone(), "张伟", "8号", "黄敏", "Alice", "李娜", "陈静", "孙丽",
                "冯军", "杨光", "郭涛", "马超", "王芳", "彭亮");
        ListView list = contacts(main);
        // contacts() has already tapped the contacts label, so the label is expected in the
        // blue_bg colour that marks the selected page.
        assertEquals(main.getResources().getColor(R.color.blue_bg), ((TextView) main.findViewById(R.id.tv_address)).getCurrentTextColor());
        // Latin "Alice" comes first, the Chinese names follow by pinyin (chen, feng, guo, huang,
        // li, ma, peng, sun, wang, yang, zhang), and the digit-led "8号" comes last.
        assertEquals(asList("Alice", "陈静", "冯军", "郭涛", "黄敏", "李娜", "马超", "彭亮", "孙丽", "王芳", "杨光", "张伟", "8号"),
                names(list));
        SideBar bar = main.findViewById(R.id.sidrbar);
        // Touches the middle of slot index 7 on the letter bar, the slot the test expects to hold
        // "H"; with, say, 27 letters on a 540-pixel bar, y = 7.5 / 27 * 540 = 150. The 7.5f keeps
        // the division in floating point.
        float y = 7.5f / SideBar.LETTERS.length * bar.getHeight();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("H", ((TextView) main.findViewById(R.id.dialog)).getText().toString());
        // Four names sort before the first H name (Alice, 陈静, 冯军, 郮涛), and list positions count
        // header rows, so the jump should leave 黄敏 as the first visible row.
        idleUntil(() -> list.getFirstVisiblePosition() == 4 + list.getHeaderViewsCount());
    }

    /**
     * 李娜 becomes a friend only after the list has loaded, so the first check shows the list
     * doesn't pick up new friends until it is pulled.
     */
    @Test
    public void pullToRefreshAndFilterInPlace() {
        String me = phone();
        AlreadyMainActivity main = mainWithFriends(me, "张伟");
        ListView list = contacts(main);
        Store.User li = someone("李娜", 0, 0, 0);
        li.company = "中石化";
        befriend(user(me), li);
        assertEquals(asList("张伟"), names(list));
        pull(list);
        idleUntil(() -> names(list).size() == 2);
        assertEquals(asList("李娜", "张伟"), names(list));
        // A pinyin query matches 张伟 by name, while "中石" matches only 李娜 through the company set
        // just above; 张伟's company is "张伟的公司", as someone() sets it.
        type(root(main), R.id.filter_edit, "zhang");
        assertEquals(asList("张伟"), names(list));
        type(root(main), R.id.filter_edit, "中石");
        assertEquals(asList("李娜"), names(list));
    }

    /**
     * 周杰 is registered but not a friend, so the hub is expected to offer him as a recommendation.
     */
    @Test
    public void addRecommendedPersonFromTheHub() {
        String me = phone();
        AlreadyMainActivity main = registerAndLogin(me, "secret");
        Store.User zhou = someone("周杰", 0, 0, 0);
        ListView list = contacts(main);
        // The add-friend entry shows even when the contacts list is empty.
        assertTrue(main.findViewById(R.id.ll_add_friend).isShown());
        AddNewFriends hub = openHub(main);
        ListView people = hub.findViewById(R.id.recommend_list);
        idleUntil(() -> names(people).contains("周杰"));
        PeopleDetailActivity detail = tap(hub, people, "周杰", PeopleDetailActivity.class);
        assertEquals("添加好友", ((TextView) detail.findViewById(R.id.btnAddFriend)).getText().toString());
        click(root(detail), R.id.btnAddFriend);
        // Presses the positive button of the latest alert, which accepts the add-friend prompt.
        confirm();
        waitToast("已加为好友！");
        // The friendship is checked from 周杰's side of the store.
        assertTrue(store().friends.get(zhou.id).contains(user(me).id));
        resume(main);
        assertEquals(asList("周杰"), names(list));
    }

    /**
     * The three people share a province code, two of them share a city code and two share a
     * category value. Each pick below is expected to drop one of them from the list.
     */
    @Test
    public void nationwidePeopleFilteredByAreaAndIndustry() {
        AlreadyMainActivity main = registerAndLogin(phone(), "secret");
        Store.User a = someone("拉萨钢贸", 540000, 540100, 2);
        someone("拉萨石化", 540000, 540100, 3);
        someone("日喀则钢贸", 540000, 540200, 2);
        contacts(main);
        NationFriendActivity nation = open(openHub(main), R.id.ll_nation_friends, NationFriendActivity.class);
        ListView list = nation.findViewById(R.id.friend_list);
        // Waits for the first page before picking, so the reload a pick causes is not mixed up
        // with the initial load.
        idleUntil(() -> rows(list) != null);
        pick(nation, R.id.province, R.id.lv_province, "西藏自治区");
        idleUntil(() -> names(list).equals(asList("拉萨钢贸", "拉萨石化", "日喀则钢贸")));
        pick(nation, R.id.city, R.id.lv_city, "拉萨市");
        idleUntil(() -> names(list).equals(asList("拉萨钢贸", "拉萨石化")));
        pick(nation, R.id.company, R.id.lv_area, "钢材贸易");
        idleUntil(() -> names(list).equals(asList("拉萨钢贸")));
        PeopleDetailActivity detail = tap(nation, list, "拉萨钢贸", PeopleDetailActivity.class);
        assertEquals("拉萨钢贸", ((TextView) detail.findViewById(R.id.people_name)).getText().toString());
        assertEquals("西藏自治区 拉萨市", ((TextView) detail.findViewById(R.id.people_address)).getText().toString());
        // The detail screen receives the person's id in the "mid" extra.
        assertEquals(a.id, detail.getIntent().getIntExtra("mid", 0));
    }

    @Test
    public void phoneContactsMatchedAndAdded() {
        String me = phone();
        AlreadyMainActivity main = registerAndLogin(me, "secret");
        Store.User wang = someone("老王", 0, 0, 0);
        // Stores 老王's number as "+86 " plus the first three digits, a hyphen, then the rest; for
        // 15880000012 that is "+86 158-80000012". The match must still find the account. The
        // second entry has no account and must not be listed.
        phoneBook("王哥", "+86 " + wang.mobile.substring(0, 3) + "-" + wang.mobile.substring(3), "陌生号", "13000000009");
        ListView contacts = contacts(main);
        NewPhoneNumber match = open(openHub(main), R.id.ll_phone_friends, NewPhoneNumber.class);
        ListView list = match.findViewById(R.id.newPhoneList);
        idleUntil(() -> names(list).equals(asList("老王")));
        // The row is built straight from the adapter, and this same View is clicked and read
        // again, so the label change is seen on it.
        View row = rows(list).getView(0, null, list);
        assertEquals("添加", ((TextView) row.findViewById(R.id.btn_add)).getText().toString());
        click(row, R.id.btn_add);
        waitToast("添加成功");
        assertEquals("已添加", ((TextView) row.findViewById(R.id.btn_add)).getText().toString());
        // This time the friendship is checked from my side of the store.
        assertTrue(store().friends.get(user(me).id).contains(wang.id));
        resume(main);
        assertEquals(asList("老王"), names(contacts));
    }

    @Test
    public void searchFriendsOpensChat() {
        AlreadyMainActivity main = mainWithFriends(phone(), "张伟", "李娜");
        contacts(main);
        SouSuoActivity search = open(openHub(main), R.id.ll_sousuo_friends, SouSuoActivity.class);
        ListView list = search.findViewById(R.id.sousuo_list);
        // The pinyin query "li" matches only 李娜 of the two friends.
        type(root(search), R.id.filter_edit, "li");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(asList("李娜"), names(list));
        // The click passes position 1 although 李娜 is the first result row, so the test expects one
        // row above the results.
        Intent chat = chatOpenedBy(search, () -> list.performItemClick(null, 1, 0));
        assertEquals("李娜", chat.getStringExtra("title"));
    }

    @Test
    public void friendDetailChatAndRemark() {
        String me = phone();
        AlreadyMainActivity main = mainWithFriends(me, "王芳");
        ListView list = contacts(main);
        PeopleDetailActivity detail = tap(main, list, "王芳", PeopleDetailActivity.class);
        Intent chat = chatOpenedBy(detail, () -> click(root(detail), R.id.btnSendMsg));
        assertEquals("王芳", chat.getStringExtra("title"));
        ModifyActivity modify = open(detail, R.id.rl_right, ModifyActivity.class);
        assertEquals("王芳", ((TextView) modify.findViewById(R.id.et_beizhu_name)).getText().toString());
        type(root(modify), R.id.et_beizhu_name, "芳姐");
        click(root(modify), R.id.tv_submit_beizhu);
        waitToast("备注修改成功");
        // Robolectric doesn't hand a finished activity's result back by itself, so the test passes
        // ModifyActivity's result code and intent to the detail screen.
        shadowOf(detail).receiveResult(new Intent(detail, ModifyActivity.class), shadowOf(modify).getResultCode(),
                shadowOf(modify).getResultIntent());
        // After the remark is saved, the detail shows the remark as the name and moves the
        // nickname to tv_nick_note.
        assertEquals("芳姐", ((TextView) detail.findViewById(R.id.people_name)).getText().toString());
        assertEquals("王芳", ((TextView) detail.findViewById(R.id.tv_nick_note)).getText().toString());
        // The contacts list is expected to show the remark without a resume.
        assertEquals(asList("芳姐"), names(list));
    }

    @Test
    public void deleteFriendFromSettings() {
        String me = phone();
        AlreadyMainActivity main = mainWithFriends(me, "吴刚");
        ListView list = contacts(main);
        PeopleDetailActivity detail = tap(main, list, "吴刚", PeopleDetailActivity.class);
        ModifyActivity modify = open(detail, R.id.rl_right, ModifyActivity.class);
        click(root(modify), R.id.btnDeleteFriend);
        confirm();
        // The settings screen starting another activity marks the end of the delete.
        idleUntil(() -> shadowOf(modify).peekNextStartedActivity() != null);
        // The set exists because befriend created it, so get() returns an empty set here rather
        // than null.
        assertTrue(store().friends.get(user(me).id).isEmpty());
        resume(main);
        assertEquals(asList(), names(list));
    }

    @Test
    public void blacklistOnAndOff() {
        String me = phone();
        AlreadyMainActivity main = mainWithFriends(me, "杨光");
        ListView list = contacts(main);
        // Takes the only friend id in my set; iterator().next() is enough because mainWithFriends
        // added just one friend.
        Store.User yang = store().userById(store().friends.get(user(me).id).iterator().next());
        PeopleDetailActivity detail = tap(main, list, "杨光", PeopleDetailActivity.class);
        ModifyActivity modify = open(detail, R.id.rl_right, ModifyActivity.class);
        click(root(modify), R.id.rl_addd_black);
        confirm();
        waitToast("已将对方加入黑名单");
        assertTrue(store().blacklists.get(user(me).id).contains(yang.id));
        resume(main);
        // A blocked friend drops out of the contacts list.
        assertEquals(asList(), names(list));
        click(root(main), R.id.tab_me);
        MyBlackListActivity black = open(open(main, R.id.rl_setting, SettingActivity.class), R.id.rl_my_blackname,
                MyBlackListActivity.class);
        ListView blackList = black.findViewById(R.id.black_list);
        idleUntil(() -> names(blackList).equals(asList("杨光")));
        PeopleDetailActivity blocked = tap(black, blackList, "杨光", PeopleDetailActivity.class);
        assertEquals(View.VISIBLE, blocked.findViewById(R.id.btnCancleBlack).getVisibility());
        click(root(blocked), R.id.btnCancleBlack);
        waitToast("已将对方移出黑名单");
        // Unblocking is expected to restore the friendship, and this is checked from 杨光's side.
        assertTrue(store().friends.get(yang.id).contains(user(me).id));
        resume(main);
        assertEquals(asList("杨光"), names(list));
    }

    @Test
    public void customerServiceRowAndProfile() {
        AlreadyMainActivity main = registerAndLogin(phone(), "secret");
        contacts(main);
        TextView kefu = main.findViewById(R.id.gang_name);
        idleUntil(() -> "公猫客服".equals(kefu.getText().toString()));
        Intent chat = chatOpenedBy(main, () -> click(root(main), R.id.gang_layout));
        // The customer-service account is looked up by its fixed mobile, and the chat's "id" extra
        // must be that account's id as a string.
        Store.User service = store().userByMobile("40000000000");
        assertEquals(String.valueOf(service.id), chat.getStringExtra("id"));
        NationFriendActivity nation = open(openHub(main), R.id.ll_nation_friends, NationFriendActivity.class);
        ListView list = nation.findViewById(R.id.friend_list);
        idleUntil(() -> names(list).contains("公猫客服"));
        // Tapping the service account opens PeopleDetailActivity, which in turn starts
        // KeFuActivity; next() on the detail screen returns that profile.
        KeFuActivity profile = next(tap(nation, list, "公猫客服", PeopleDetailActivity.class), KeFuActivity.class);
        assertEquals("公猫客服", ((TextView) profile.findViewById(R.id.kefu_name)).getText().toString());
        assertEquals("公猫客服", chatOpenedBy(profile, () -> click(root(profile), R.id.btnKeFuChat)).getStringExtra("title"));
    }
}
