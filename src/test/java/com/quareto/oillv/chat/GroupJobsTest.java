/*
 * Drives group work end to end through the app's screens against the replacement server: creating
 * a group with a cropped avatar, area and category, finding it by search, applying to join,
 * listing members, chatting in it, quitting and dismissing. Each test signs accounts up with
 * ChatTestBase helpers, and whoever signed up or logged in last is the user that the group helpers
 * act for. The owner is usually made first and builds the group; a second account then joins or
 * looks it up. Some results are checked against the server's own answer, fetched with the
 * logged-in session.
 */
package com.quareto.oillv.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.CreateGroup;
import com.quareto.oillv.activitys.CropImageActivity;
import com.quareto.oillv.activitys.GroupAreaActivity;
import com.quareto.oillv.activitys.GroupDetail;
import com.quareto.oillv.activitys.GroupList;
import com.quareto.oillv.activitys.GroupPersonsActivity;
import com.quareto.oillv.activitys.JoinGroupFriends;
import com.quareto.oillv.activitys.JoinGroupMessage;
import com.quareto.oillv.activitys.MyGroupActivity;
import com.quareto.oillv.activitys.PeopleDetailActivity;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.rongyun.ConversationActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import javax.imageio.ImageIO;

/** Groups: create, find, detail and apply, members, group chat, quit, dismiss. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest extends ChatTestBase {

    /** a group with an avatar, an area, a category and a friend as member */
    @Test
    public void createGroup() throws Exception {
        // b signs up first so the account exists to be befriended; a signs up last and so stays
        // logged in for the rest of the test.
        String b = phone(), a = phone();
        signUp(b);
        AlreadyMainActivity main = signUp(a);
        // Only friends are offered on the pick-friends screen, so b must be a's friend before the
        // group is built.
        befriend(b);
        CreateGroup create = open(myGroups(main), R.id.ll_creat_group, CreateGroup.class);
        click(root(create), R.id.rl_group_head);
        // Picks the second entry of the head-image dialog; the intent it starts for a result
        // carries EXTRA_OUTPUT, the file a camera would write.
        choose(1);
        Intent cancelled = shadowOf(create).getNextStartedActivityForResult().intent;
        // Cleared so the null check below sees only what the cancelled result itself started.
        app().clearNextStartedActivities();
        shadowOf(create).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(create).getNextStartedActivityForResult()); // a cancelled camera crops nothing
        click(root(create), R.id.rl_group_head);
        choose(1);
        Intent camera = shadowOf(create).getNextStartedActivityForResult().intent;
        // The camera writes nothing under Robolectric, so the test puts a 90 by 120 JPEG at the
        // path the intent asked for; being taller than wide, it shows later whether cropping made
        // it square.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
        // The crop screen is launched with exactly the intent that create started after the OK
        // result.
        CropImageActivity crop = launch(CropImageActivity.class, shadowOf(create).getNextStartedActivityForResult().intent);
        click(root(crop), R.id.crop_ok);
        ShadowToast.reset();
        // Kept and restored in the finally block, so a failing wait cannot leave the static upload
        // URL broken for the tests after it.
        String upload = Constant.ONEPICUPLOAD;
        Constant.ONEPICUPLOAD = "http://127.0.0.1:1/"; // nothing listens there: the upload fails as offline
        try {
            returned(create, crop);
            waitToast("上传失败");
            // After the failed upload the progress dialog must be closed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Constant.ONEPICUPLOAD = upload;
        }
        // The same crop result is handed back once more, now with the real upload URL, and this
        // time the upload succeeds.
        returned(create, crop);
        waitToast("上传成功");

        type(root(create), R.id.et_group_name, "石家庄钢贸群");
        type(root(create), R.id.et_group_brief, "钢材行情交流");
        GroupAreaActivity area = open(create, R.id.rl_group_address, GroupAreaActivity.class);
        pick(area, R.id.province, "河北省");
        pick(area, R.id.city, "石家庄市");
        click(root(area), R.id.img_right);
        returned(create, area);
        // The screen joins province and city with a hyphen.
        assertEquals("河北省-石家庄市", text(create, R.id.tv_group_address));
        click(root(create), R.id.rl_group_categary);
        // The second category entry is 钢材贸易.
        choose(1);
        assertEquals("钢材贸易", text(create, R.id.tv_group_categary));

        JoinGroupFriends join = open(create, R.id.ll_next, JoinGroupFriends.class);
        tapRow(join.findViewById(R.id.lv_friends), nick(b));
        ShadowToast.reset();
        click(root(join), R.id.btn_sure);
        waitToast("创建成功");
        // Creating finishes the pick-friends screen and starts my groups in its place.
        assertTrue(join.isFinishing());
        MyGroupActivity mine = next(join, MyGroupActivity.class);
        idleUntil(() -> ((ListView) mine.findViewById(R.id.lv_group)).getAdapter() != null);
        // texts() joins a row's visible texts with "/", so the section label 我的群聊 and the group
        // name come out as one row.
        assertEquals("[我的群聊/石家庄钢贸群]", rows(mine.findViewById(R.id.lv_group)).toString());

        GroupList list = open(mine, R.id.ll_add_group, GroupList.class);
        search(list, "石家庄钢贸群");
        // A search row shows name, category, and province and city separated by a space.
        assertEquals("[石家庄钢贸群/钢材贸易/河北省 石家庄市]", rows(list.findViewById(R.id.lv_groups)).toString());
        tapRow(list.findViewById(R.id.lv_groups), "石家庄钢贸群");
        GroupDetail detail = next(list, GroupDetail.class);
        idleUntil(() -> "石家庄钢贸群".equals(text(detail, R.id.group_name)));
        // Two members: the creator and the friend b picked when the group was made.
        assertEquals("2人", text(detail, R.id.group_toatl));
        // the detail the screen was given: its avatar is the cropped square uploaded
        String img = call(Constant.GROUPDETAIL, "&id=" + text(detail, R.id.group_num)).getJSONObject("data").getString("img");
        BufferedImage avatar = ImageIO.read(new URL(img));
        // The 90 by 120 photo came back square, so the upload was the cropped image.
        assertEquals(avatar.getWidth(), avatar.getHeight());
    }

    /** a group is found by keyword; its detail shows what it is and what the viewer may do */
    @Test
    public void findGroupAndDetail() throws Exception {
        // a owns the group; c signs up afterwards and, as neither member nor friend, sees the
        // outsider's view.
        String a = phone(), c = phone();
        signUp(a);
        group("找群测试", "每日铁矿石");
        AlreadyMainActivity main = signUp(c);
        GroupList list = open(myGroups(main), R.id.ll_add_group, GroupList.class);
        search(list, "找群测试");
        tapRow(list.findViewById(R.id.lv_groups), "找群测试");
        GroupDetail detail = next(list, GroupDetail.class);
        idleUntil(() -> "找群测试".equals(text(detail, R.id.group_name)));
        assertEquals("每日铁矿石", text(detail, R.id.group_brief));
        // No friends were passed to group(), so only the creator is counted.
        assertEquals("1人", text(detail, R.id.group_toatl));
        assertEquals("申请加入", text(detail, R.id.group_submit));
        // The do-not-disturb row is hidden from someone outside the group.
        assertEquals(View.GONE, detail.findViewById(R.id.rl_distrub).getVisibility());
        assertTrue(text(detail, R.id.group_num).matches("\\d+"));
    }

    /** a user who is not a member applies and is then a member */
    @Test
    public void applyToJoin() throws Exception {
        String a = phone(), c = phone();
        signUp(a);
        group("申请入群测试", "");
        // The group is created by a; signing up c then makes c the one who applies.
        signUp(c);
        GroupDetail detail = detail("申请入群测试");
        JoinGroupMessage apply = open(detail, R.id.group_submit, JoinGroupMessage.class);
        type(root(apply), R.id.et_message, "我是做钢材贸易的");
        ShadowToast.reset();
        click(root(apply), R.id.btn_apply);
        waitToast("已加入该群");
        assertTrue(apply.isFinishing());
        // The detail is opened anew so its contents come from a fresh load, not the screen that
        // was open while applying.
        GroupDetail again = detail("申请入群测试");
        // A member's button offers to quit instead of applying.
        assertEquals("退出该群", text(again, R.id.group_submit));
        assertEquals("2人", text(again, R.id.group_toatl));
    }

    /** the member list shows everyone, the owner marked; a row opens the person */
    @Test
    public void members() throws Exception {
        String b = phone(), a = phone();
        signUp(b);
        signUp(a);
        befriend(b);
        // group() runs as a, the current user, picking b by nickname on the pick-friends screen.
        group("成员测试群", "", nick(b));
        GroupPersonsActivity persons = open(detail("成员测试群"), R.id.rl_group_persons, GroupPersonsActivity.class);
        ListView list = persons.findViewById(R.id.lv_persons);
        idleUntil(() -> list.getAdapter() != null);
        // The owner's row comes first and carries the 群主 label; b's row has only the nickname.
        assertEquals("[" + nick(a) + "/群主, " + nick(b) + "]", rows(list).toString());
        tapRow(list, nick(b));
        // The person screen gets b's id under "mid", the same extra that befriend() uses to open
        // it.
        assertEquals(id(b), next(persons, PeopleDetailActivity.class).getIntent().getIntExtra("mid", 0));
    }

    /** a member's text in the group chat reaches the owner, with the member's name */
    @Test
    public void groupChat() throws Exception {
        String a = phone(), c = phone();
        signUp(a);
        group("群聊测试群", "");
        AlreadyMainActivity main = signUp(c);
        // join() runs as c, the user signUp made current.
        join("群聊测试群");
        MyGroupActivity groups = myGroups(main);
        // After joining, the group is listed under 我加入的群聊 instead of 我的群聊.
        assertEquals("[我加入的群聊/群聊测试群]", rows(groups.findViewById(R.id.lv_group)).toString());
        tapRow(groups.findViewById(R.id.lv_group), "群聊测试群");
        ConversationActivity chat = next(groups, ConversationActivity.class);
        assertEquals("群聊测试群", text(chat, R.id.top_title));
        // send() returns only once the text shows up in c's own message list.
        send(chat, "大家好");

        // the owner has the group chat in the conversation list; the group and the member (a stranger) are named through the server
        AlreadyMainActivity ownerMain = loginAs(a);
        ListView list = conversations(ownerMain);
        // The row holds the group name, then at least one more text, then the message; the middle
        // part is left open.
        idleUntil(() -> rows(list).toString().matches("\\[群聊测试群/.+/大家好]"));
        tapRow(list, "大家好");
        ConversationActivity owner = next(ownerMain, ConversationActivity.class);
        assertEquals("群聊测试群", text(owner, R.id.top_title));
        // The owner sees one message whose row starts with c's nickname, so the sender's name was
        // looked up even though the owner had no cached info about c.
        idleUntil(() -> messages(owner).toString().equals("[" + nick(c) + "|/大家好]"));
        assertEquals("GROUP", owner.getIntent().getStringExtra("type"));
        // The chat screen's right-hand button opens the detail of this same group.
        GroupDetail detail = open(owner, R.id.ll_right, GroupDetail.class);
        idleUntil(() -> "群聊测试群".equals(text(detail, R.id.group_name)));
    }

    /** a member quits: the group leaves the member's list and the chat is gone */
    @Test
    public void quitGroup() throws Exception {
        String a = phone(), c = phone();
        signUp(a);
        group("退群测试群", "");
        AlreadyMainActivity main = signUp(c);
        join("退群测试群");
        // c is a member now, so this detail's submit button quits the group.
        GroupDetail detail = detail("退群测试群");
        ShadowToast.reset();
        click(root(detail), R.id.group_submit);
        // Quitting closes the detail screen and opens my groups.
        idleUntil(detail::isFinishing);
        MyGroupActivity mine = next(detail, MyGroupActivity.class);
        idleUntil(() -> ((ListView) mine.findViewById(R.id.lv_group)).getAdapter() != null);
        // With no group left the list has no rows at all, not even a section label.
        assertEquals("[]", rows(mine.findViewById(R.id.lv_group)).toString());
        // Seen by c, who is no longer a member, the group shows only the owner.
        assertEquals("1人", text(detail("退群测试群"), R.id.group_toatl));
    }

    /** the owner dismisses the group: nobody finds it any more */
    @Test
    public void dismissGroup() throws Exception {
        signUp(phone());
        group("解散测试群", "");
        GroupDetail detail = detail("解散测试群");
        // For the owner the submit button dismisses the group, and the edit entry is shown.
        assertEquals("解散群", text(detail, R.id.group_submit));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.update_group).getVisibility());
        click(root(detail), R.id.group_submit);
        idleUntil(detail::isFinishing);
        next(detail, MyGroupActivity.class);
        // A fresh group list, launched straight without the my-groups path, so nothing cached from
        // before the dismissal can show.
        GroupList list = launch(GroupList.class);
        type(root(list), R.id.etSearch, "解散测试群");
        ShadowToast.reset();
        click(root(list), R.id.btnSearch);
        // The search for the dismissed group's name ends with an empty list.
        idleUntil(() -> rows(list.findViewById(R.id.lv_groups)).isEmpty());
    }
}
