/*
 * Walks through the chat features on accounts created for each test: a private chat opened from
 * contacts, the conversation list on the receiving side, muting the customer-service chat, the
 * global do-not-disturb switch, a mass message to two friends and the full view of a received
 * picture. Several tests sign up two or three users in turn; the one signed up last acts, and
 * loginAs switches to another account to see what it received. Messages and list rows are compared
 * as strings holding the sender's name and the text.
 */
package com.quareto.oillv.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.ChatSetting;
import com.quareto.oillv.activitys.ChooseSendFriends;
import com.quareto.oillv.activitys.DontDistrubActivity;
import com.quareto.oillv.activitys.KeFuActivity;
import com.quareto.oillv.activitys.MulSendMsg;
import com.quareto.oillv.activitys.MyApplication;
import com.quareto.oillv.activitys.PeopleDetailActivity;
import com.quareto.oillv.activitys.SettingActivity;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.rongyun.ConversationActivity;
import com.quareto.oillv.rongyun.RongBigPicActy;
import com.quareto.oillv.utils.SPUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.ImageMessage;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The chat area: private chat, conversation list, settings, mass message, big picture. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends ChatTestBase {

    /** A opens the chat with friend B from the contacts, sends a text and sees it under A's name */
    @Test
    public void privateChat() throws Exception {
        // b is signed up first so that a, signed up last, is the user who acts.
        String b = phone(), a = phone();
        signUp(b);
        AlreadyMainActivity main = signUp(a);
        befriend(b);
        click(root(main), R.id.tab_info);
        click(root(main), R.id.tv_address);
        ListView contacts = main.findViewById(R.id.country_lvcountry);
        // The contact list loads from the server, so the test waits until b's nickname is among
        // its rows.
        idleUntil(() -> rows(contacts).toString().contains(nick(b)));
        tapRow(contacts, nick(b));
        PeopleDetailActivity people = next(main, PeopleDetailActivity.class);
        // The send button shows only once the person's details have loaded.
        idleUntil(() -> people.findViewById(R.id.btnSendMsg).getVisibility() == View.VISIBLE);
        ConversationActivity chat = open(people, R.id.btnSendMsg, ConversationActivity.class);
        assertEquals(nick(b) + " | ", text(chat, R.id.top_title));
        send(chat, "你好，今天的报价");
        // The single message is a's own and is labelled with a's nickname, not b's.
        assertEquals("[" + nick(a) + "/你好，今天的报价]", messages(chat).toString());
    }

    /** a friend who has no avatar: the chat opens under the friend's remark name */
    @Test
    public void chatWithFriendWithoutAvatar() throws Exception {
        String b = phone();
        signUp(b);
        // b's record loses its avatar before a signs up and befriends b.
        user(b).avatar = null;
        signUp(phone());
        befriend(b);
        // The remark is written straight into the local database, and the title must show it
        // instead of the nickname passed as the title extra.
        new PersonDBManager(current).updateFriendsNameNote(id(b), "老王");
        ConversationActivity chat = launch(ConversationActivity.class,
                new android.content.Intent().putExtra("id", "" + id(b)).putExtra("title", nick(b)));
        assertEquals("老王 | ", text(chat, R.id.top_title));
    }

    /** B sees A's message in the conversation list under A's name, and the row opens the chat */
    @Test
    public void conversationList() throws Exception {
        String b = phone(), a = phone();
        signUp(b);
        signUp(a);
        befriend(b);
        ConversationActivity chat = launch(ConversationActivity.class,
                new android.content.Intent().putExtra("id", "" + id(b)).putExtra("title", nick(b)));
        send(chat, "明天见");
        // Logging in as b switches the acting user, so the list shows what b received.
        AlreadyMainActivity main = loginAs(b);
        ListView list = conversations(main);
        idleUntil(() -> rows(list).toString().contains(nick(a)) && rows(list).toString().contains("明天见"));
        // tapRow finds the row whose text contains the message.
        tapRow(list, "明天见");
        ConversationActivity opened = next(main, ConversationActivity.class);
        idleUntil(() -> messages(opened).toString().contains(nick(a)));
        // The first message, from a, must end with the sent text.
        assertTrue(messages(opened).get(0).endsWith("/明天见"));
    }

    /** the customer-service chat is muted from its chat settings and the list marks it */
    @Test
    public void chatSettingMutesConversation() throws Exception {
        AlreadyMainActivity main = signUp(phone());
        click(root(main), R.id.tab_info);
        click(root(main), R.id.tv_address);
        // The customer-service id arrives from the server after the contacts tab opens, and the
        // chat can't open before it is known.
        idleUntil(() -> MyApplication.getInstance().getKefuMid() != null);
        ConversationActivity chat = open(main, R.id.gang_layout, ConversationActivity.class);
        send(chat, "请问怎么发布供求");
        PeopleDetailActivity people = open(chat, R.id.ll_right, PeopleDetailActivity.class);
        // The details screen starts KeFuActivity on its own, so it is taken with next rather than
        // opened by a click.
        KeFuActivity kefu = next(people, KeFuActivity.class);
        ChatSetting setting = open(kefu, R.id.ll_chat_setting, ChatSetting.class);
        click(root(setting), R.id.toggleButton);
        waitToast("不能发消息");
        String kefuId = MyApplication.getInstance().getKefuMid();
        // Muting records the customer-service id in the local do-not-disturb table.
        assertTrue(new PersonDBManager(setting).findDontDistrub(kefuId));
        ListView list = conversations(main);
        // The muted conversation's row shows a do-not-disturb mark after its last message text.
        idleUntil(() -> rows(list).toString().contains("请问怎么发布供求/免打扰"));

        // A second tap lifts the mute, and the table entry must read false again.
        click(root(setting), R.id.toggleButton);
        waitToast("发消息");
        assertFalse(new PersonDBManager(setting).findDontDistrub(kefuId));
    }

    /** the settings' do-not-disturb row opens the global switch, which sets and lifts quiet hours */
    @Test
    public void globalDoNotDisturb() throws Exception {
        AlreadyMainActivity main = signUp(phone());
        click(root(main), R.id.tab_me);
        SettingActivity settings = open(main, R.id.rl_setting, SettingActivity.class);
        DontDistrubActivity dnd = open(settings, R.id.rl_dont_distrub, DontDistrubActivity.class);
        assertEquals("免打扰", text(dnd, R.id.top_title));
        click(root(dnd), R.id.slide_button);
        waitToast("已打开全局免打扰模式！");
        // The preference flag follows each toggle of the slide button.
        assertTrue(new SPUtils(dnd).takeDistrub());
        click(root(dnd), R.id.slide_button);
        waitToast("已关闭全局免打扰模式！");
        assertFalse(new SPUtils(dnd).takeDistrub());
    }

    /** a text goes to two chosen friends at once; both conversations show it */
    @Test
    public void massMessage() throws Exception {
        String b = phone(), c = phone(), a = phone();
        signUp(b);
        signUp(c);
        AlreadyMainActivity main = signUp(a);
        befriend(b);
        befriend(c);
        MulSendMsg mul = open(hub(main), R.id.ll_mul_send, MulSendMsg.class);
        ChooseSendFriends choose = open(mul, R.id.add_send_friends, ChooseSendFriends.class);
        ListView friends = choose.findViewById(R.id.lv_friends);
        tapRow(friends, nick(b));
        tapRow(friends, nick(c));
        // Confirming keeps the chosen friends in an application-wide list and closes the picker.
        click(root(choose), R.id.btn_sure);
        assertTrue(choose.isFinishing());
        // The recipient names are expected only after the mass-message screen is resumed, which
        // the test does by hand.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(mul);
        // Names are joined with "、", so two friends split into two parts.
        assertEquals(2, text(mul, R.id.send_names).split("、").length);
        type(root(mul), R.id.send_text, "本周钢材降价");
        click(root(mul), R.id.btn_send_msg);
        idleUntil(mul::isFinishing);
        waitToast("发送成功！");
        // A successful send empties the shared choice, so a later mass message starts with no
        // recipients.
        assertTrue(MyApplication.getChooseFriends().isEmpty());
        ListView list = conversations(main);
        // Each recipient gets its own conversation: exactly two rows, one per friend.
        idleUntil(() -> rows(list).size() == 2 && rows(list).toString().contains(nick(b)) && rows(list).toString().contains(nick(c)));
        assertTrue(rows(list).get(0).contains("本周钢材降价") && rows(list).get(1).contains("本周钢材降价"));
    }

    /** tapping a picture in a chat opens it large, and it can be saved */
    @Test
    public void bigPicture() throws Exception {
        String b = phone(), a = phone();
        signUp(a);
        signUp(b);
        // B's phone sends A a picture (the chat screen itself sends texts only)
        Uri picture = Uri.parse(user(b).avatar);
        // b's avatar URL serves as the picture, passed as both the local and the remote Uri.
        RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, "" + id(a),
                ImageMessage.obtain(picture, picture), null, null, new RongIMClient.SendMessageCallback() {
                    public void onSuccess(Integer id) {
                    }

                    public void onError(Integer id, RongIMClient.ErrorCode e) {
                    }
                });
        // The test waits until the message is stored under a's conversation before switching to a.
        idleUntil(() -> !RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "" + id(a)).isEmpty());
        AlreadyMainActivity main = loginAs(a);
        ListView list = conversations(main);
        // An image message shows in the list as a picture placeholder text.
        idleUntil(() -> rows(list).toString().contains("[图片]"));
        tapRow(list, "[图片]");
        ConversationActivity chat = next(main, ConversationActivity.class);
        // The chat view's first child is the message list; row 0 is built straight from its
        // adapter, and that row's second child is the picture that gets clicked.
        ListView shown = (ListView) chatView(chat).getChildAt(0);
        ((ViewGroup) shown.getAdapter().getView(0, null, shown)).getChildAt(1).performClick();
        RongBigPicActy big = next(chat, RongBigPicActy.class);
        // The loading indicator hides once the picture has loaded, after which saveBitmap must be
        // set.
        idleUntil(() -> big.findViewById(R.id.waitPic).getVisibility() == View.GONE);
        assertTrue(big.saveBitmap != null);
        // Clearing old toasts makes the check below see only the save toast.
        ShadowToast.reset();
        click(root(big), R.id.btnSave);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已保存到"));
        // Tapping the large picture closes the screen.
        click(root(big), R.id.rong_big_pic);
        assertTrue(big.isFinishing());
    }
}
