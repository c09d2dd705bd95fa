/*
 * Exercises the validation and failure paths of mass messages and groups, creating groups straight
 * through the server API with makeGroup and then checking the screens. It covers the empty-text
 * and no-recipient checks and a send that fails after the chat link drops, the province and city
 * picker for a new group, group search by keyword, category, area and page, a nameless group, and
 * screens left open while membership or the group itself changes on the server.
 */
package com.quareto.oillv.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.ChooseSendFriends;
import com.quareto.oillv.activitys.CreateGroup;
import com.quareto.oillv.activitys.GroupAreaActivity;
import com.quareto.oillv.activitys.GroupDetail;
import com.quareto.oillv.activitys.GroupList;
import com.quareto.oillv.activitys.JoinGroupFriends;
import com.quareto.oillv.activitys.JoinGroupMessage;
import com.quareto.oillv.activitys.MulSendMsg;
import com.quareto.oillv.activitys.MyApplication;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.views.XListView;

import io.rong.imlib.RongIMClient;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

/** The rules and error paths of mass messages, group areas, group search and group membership. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest extends ChatTestBase {

    /**
     * Calls the create-group endpoint with an empty brief, image and member list, URL-encodes the
     * name as UTF-8, passes area and category as raw numbers, and returns the new group's id from
     * the reply's data object.
     */
    static String makeGroup(String name, int pro, int city, int category) throws Exception {
        return call(Constant.CREATGROUP, "&name=" + URLEncoder.encode(name, "UTF-8") + "&brief=&img=&pro=" + pro
                + "&city=" + city + "&category=" + category + "&ids=").getJSONObject("data").getString("id");
    }

    @Test
    public void massMessageNeedsTextAndRecipientsAndKeepsTheLastChoice() throws Exception {
        String b = phone(), c = phone();
        signUp(b);
        signUp(c);
        AlreadyMainActivity main = signUp(phone());
        befriend(b);
        befriend(c);
        MulSendMsg mul = open(hub(main), R.id.ll_mul_send, MulSendMsg.class);
        // With nothing typed, the text is checked before the recipients.
        click(root(mul), R.id.btn_send_msg);
        assertEquals("发送内容不能为空！", ShadowToast.getTextOfLatestToast());
        // Text padded with spaces still passes the text check, so the recipient check is the one
        // that answers.
        type(root(mul), R.id.send_text, "  报价  ");
        click(root(mul), R.id.btn_send_msg);
        assertEquals("至少要一个发送对象！", ShadowToast.getTextOfLatestToast());
        // Each pair holds the row to tap and the names expected after it; picking c in the second
        // round replaces b, so only the latest choice remains.
        for (String[] pickFinal : new String[][]{{nick(b), nick(b)}, {nick(c), nick(c)}}) {
            ChooseSendFriends choose = open(mul, R.id.add_send_friends, ChooseSendFriends.class);
            tapRow(choose.findViewById(R.id.lv_friends), pickFinal[0]);
            click(root(choose), R.id.btn_sure);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(mul);
            assertEquals(pickFinal[1], text(mul, R.id.send_names));
        }
        // With the chat link gone, the send to the single recipient must fail.
        RongIMClient.getInstance().disconnect(); // the link to the chat server is lost
        click(root(mul), R.id.btn_send_msg);
        // After the failure the screen stays open and keeps the chosen recipient.
        waitToast("1条消息发送失败！");
        assertFalse(mul.isFinishing());
        assertEquals(nick(c), text(mul, R.id.send_names));
        // Leaving by the back button clears the shared choice even though nothing was sent.
        click(root(mul), R.id.top_back);
        assertTrue(mul.isFinishing());
        assertTrue(MyApplication.getChooseFriends().isEmpty());
    }

    @Test
    public void groupAreaNeedsProvinceAndCityAndANewProvinceDropsTheCity() throws Exception {
        AlreadyMainActivity main = signUp(phone());
        CreateGroup create = open(myGroups(main), R.id.ll_creat_group, CreateGroup.class);
        GroupAreaActivity area = open(create, R.id.rl_group_address, GroupAreaActivity.class);
        // Confirming with no province or city picked is refused.
        click(root(area), R.id.img_right);
        assertEquals("请选择完整的省市信息", ShadowToast.getTextOfLatestToast());
        pick(area, R.id.province, "河北省");
        pick(area, R.id.city, "唐山市");
        // A new province resets the city to its placeholder, so the earlier city no longer counts.
        pick(area, R.id.province, "山西省");
        assertEquals("选择城市", text(area, R.id.city));
        // Clearing toasts lets the same refusal text be seen as new.
        ShadowToast.reset();
        click(root(area), R.id.img_right);
        assertEquals("请选择完整的省市信息", ShadowToast.getTextOfLatestToast());
        pick(area, R.id.city, "太原市");
        click(root(area), R.id.img_right);
        returned(create, area);
        // The create screen shows the chosen province and city joined by a hyphen.
        assertEquals("山西省-太原市", text(create, R.id.tv_group_address));
    }

    @Test
    public void groupSearchFiltersByAreaCategoryKeywordAndPages() throws Exception {
        AlreadyMainActivity main = signUp(phone());
        // The last digits of a fresh phone number tag this run's groups, so searches don't match
        // groups made by other tests.
        String tag = phone().substring(7);
        // Eleven groups share one keyword, one more than the ten rows the first page is expected
        // to show.
        for (int i = 0; i < 11; i++) {
            makeGroup("翻页" + tag + "-" + i, 140000, 140100, 4);
        }
        // Two more groups differ in area and category for the filter checks.
        makeGroup("筛选" + tag, 130000, 130200, 2);
        makeGroup("浙江" + tag, 330000, 330100, 2);
        GroupList list = open(myGroups(main), R.id.ll_add_group, GroupList.class);
        XListView rows = list.findViewById(R.id.lv_groups);
        search(list, "翻页" + tag);
        assertEquals(10, rows(rows).size());
        String groups = Constant.GROUPLIST;
        Constant.GROUPLIST = "http://127.0.0.1:1/?"; // nothing listens there: the next page fails as offline
        try {
            rows.mFooterView.performClick();
            waitToast("网络连接失败，请检查网络");
        } finally {
            // The saved URL is put back in finally, so a failed wait can't leave later requests
            // pointing nowhere.
            Constant.GROUPLIST = groups;
        }
        // Tapping the footer again after the failure loads the next page, holding the eleventh
        // group.
        rows.mFooterView.performClick();
        idleUntil(() -> rows(rows).size() == 11);
        // Rows read name/category/province city, and the group with index 10 must come last.
        assertEquals("翻页" + tag + "-10/物流运输/山西省 太原市", rows(rows).get(10));
        // Clicking a header position must start no activity.
        rows.performItemClick(null, 1, 0); // the search row, a header
        assertNull(shadowOf(list).getNextStartedActivity());

        // An empty keyword with no filters picked is refused.
        type(root(list), R.id.etSearch, "");
        click(root(list), R.id.btnSearch);
        assertEquals("请输入检索条件", ShadowToast.getTextOfLatestToast());
        pick(list, R.id.company, "钢材贸易");
        // settled lets the category's answer arrive before the next pick.
        settled(list);
        pick(list, R.id.province, "河北省");
        // all requires every row to match, so rows left from an earlier search fail the check.
        idleUntil(() -> rows(rows).toString().contains("筛选" + tag) && all(rows(rows), "/钢材贸易/河北省 "));
        pick(list, R.id.city, "唐山市");
        idleUntil(() -> rows(rows).toString().contains("筛选" + tag) && all(rows(rows), "/钢材贸易/河北省 唐山市"));
        settled(list); // the province's answer may have shown the city's rows before the city's own answer came
        pick(list, R.id.province, "浙江省");
        // With the category kept, every row must now come from the new province, with no trace of
        // the earlier city.
        idleUntil(() -> rows(rows).toString().contains("浙江" + tag) && all(rows(rows), "/钢材贸易/浙江省 "));

        type(root(list), R.id.etSearch, "没有这个群" + tag);
        click(root(list), R.id.btnSearch);
        // A keyword matching no group must empty the list rather than leave old rows.
        idleUntil(() -> rows(rows).isEmpty());
    }

    /**
     * True only when every row contains the part; an empty list also passes, which is why callers
     * also look for a named row.
     */
    static boolean all(List<String> rows, String part) {
        return rows.stream().allMatch(r -> r.contains(part));
    }

    @Test
    public void groupWithoutNameIsRefused() throws Exception {
        AlreadyMainActivity main = signUp(phone());
        CreateGroup create = open(myGroups(main), R.id.ll_creat_group, CreateGroup.class);
        JoinGroupFriends join = open(create, R.id.ll_next, JoinGroupFriends.class);
        // Confirming the member picker when no group name was given is refused, and the screen
        // stays open.
        click(root(join), R.id.btn_sure);
        waitToast("请输入群名称");
        assertFalse(join.isFinishing());
    }

    /** screens opened before a change answer with the server's word: already a member, group gone */
    @Test
    public void staleGroupScreensShowTheServersAnswer() throws Exception {
        signUp(phone());
        // The first user's session is kept as the owner's, used below to dismiss the group.
        String owner = new SPUtils(RuntimeEnvironment.getApplication()).takePlumSession(), name = "过期页面" + phone();
        makeGroup(name, 0, 0, 0);
        signUp(phone());
        // The detail screen is opened before joining, so it still offers to apply.
        GroupDetail before = detail(name);
        join(name);
        JoinGroupMessage again = open(before, R.id.group_submit, JoinGroupMessage.class);
        click(root(again), R.id.btn_apply);
        // The server answers the stale application with an already-a-member message, and the
        // screen stays open.
        waitToast("你已经是群成员了");
        assertFalse(again.isFinishing());

        GroupDetail member = detail(name);
        assertEquals("退出该群", text(member, R.id.group_submit));
        // The owner's session dismisses the group while the member's detail screen is open; the
        // Scanner only opens and closes the stream so the request is sent.
        new Scanner(new URL(Constant.GROUPDISMISS + owner + "&id=" + text(member, R.id.group_num)).openStream()).close();
        click(root(member), R.id.group_submit);
        // The quit request meets a group that no longer exists and shows the server's message.
        waitToast("该群不存在或已解散");
        assertFalse(member.isFinishing());
    }
}
