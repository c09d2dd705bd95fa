/*
 * Drives the posts screens end to end in Robolectric against the replacement server and checks
 * what each screen shows and what the server keeps. Each test first makes one or more users with
 * newUser and publishes posts, then opens the circle, a list, or a detail screen. It acts through
 * clicks, popups and activity results, and reads rows back through the shared list helpers. The
 * helpers act as whichever user was made or logged in last, so the order of newUser, login and
 * publish calls decides who owns each post, like and comment. Server state is also checked
 * directly through get calls.
 */
package com.quareto.oillv.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quareto.oillv.R;
import com.quareto.oillv.activitys.CircleActivity;
import com.quareto.oillv.activitys.FaTieActivity;
import com.quareto.oillv.activitys.PeopleDetailActivity;
import com.quareto.oillv.activitys.PersonCenterActivity;
import com.quareto.oillv.activitys.PictureActivity;
import com.quareto.oillv.activitys.TieZiBigPicActivity;
import com.quareto.oillv.activitys.TieZiDetailActivity;
import com.quareto.oillv.activitys.TieZiListActivity;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.SortModel;
import com.quareto.oillv.views.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The posts area, through the app's screens, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PostsJobsTest extends PostsTestBase {

    @Test
    public void allPostsFilteredByProvinceCityAndCategory() {
        // Only the first user gets a region and a category, set through direct server calls before
        // publishing, so only the first post carries them.
        newUser();
        get("api_member_modify&pro=370000&city=370500&area=370502");
        get("api_member_modify&cate=3");
        publish("东营的帖子");
        newUser();
        publish("别处的帖子");
        View all = page(circle(), 0);
        XListView list = loaded(all);
        // The unfiltered list puts the newest post first, so the second user's post heads it.
        assertEquals("别处的帖子", text(row(list, 0), R.id.tiezi_list_content));
        // Each pick refilters the same XListView in place, and rows counts data rows only.
        pick(all, R.id.province, "山东省");
        assertEquals(1, rows(list));
        assertEquals("东营的帖子", text(row(list, 0), R.id.tiezi_list_content));
        assertEquals("山东省-东营市", text(row(list, 0), R.id.teizi_list_area));
        assertEquals("石油化工", text(row(list, 0), R.id.teizi_list_category));
        pick(all, R.id.city, "东营市");
        assertEquals(1, rows(list));
        // A category that no post has empties the list, and the empty-list text shows instead.
        pick(all, R.id.company, "钢铁生产");
        assertEquals(0, rows(list));
        assertEquals("暂无动态！", text(all, R.id.no_tiezi));
        pick(all, R.id.company, "石油化工");
        assertEquals(1, rows(list));
    }

    @Test
    public void friendsCircle() {
        newUser();
        publish("朋友的动态");
        // myId is read before the next newUser, so it holds the first user's id.
        int friend = myId();
        newUser();
        publish("陌生人的动态");
        newUser();
        get("api_friends_handle&fid=" + friend);
        publish("我的动态");
        CircleActivity circle = circle();
        circle.findViewById(R.id.tv_friend).performClick();
        XListView list = loaded(page(circle, 1));
        // Expects the user's own post and the friend's post, newest first, with the stranger's
        // post left out.
        assertEquals(2, rows(list));
        assertEquals("我的动态", text(row(list, 0), R.id.tiezi_list_content));
        assertEquals("朋友的动态", text(row(list, 1), R.id.tiezi_list_content));
    }

    @Test
    public void publishWithPicturesAndSeeThemBig() throws Exception {
        gallery(1200, 800, 300, 300);
        newUser();
        CircleActivity circle = circle();
        page(circle, 0).findViewById(R.id.ll_sub).performClick();
        FaTieActivity fatie = next(circle, FaTieActivity.class);
        View form = fatie.getWindow().getDecorView();
        type(form, R.id.fatie_content, "两张图");
        GridView thumbs = form.findViewById(R.id.fatie_grid);
        // Tapping cell 0 of the thumbnail grid opens the picture picker.
        shadowOf(thumbs).performItemClick(0);
        PictureActivity picker = next(fatie, PictureActivity.class);
        shadowOf((ListView) picker.findViewById(R.id.picture_albums)).performItemClick(0);
        GridView images = picker.findViewById(R.id.picture_grid);
        shadowOf(images).performItemClick(0);
        shadowOf(images).performItemClick(1);
        click(picker.getWindow().getDecorView(), R.id.picture_ok);
        returned(fatie, Activity.RESULT_OK);
        // Two picked pictures plus one more cell give the 3 counted here.
        assertEquals(3, thumbs.getAdapter().getCount());
        click(form, R.id.fatie_send);
        idleUntil(fatie::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        TieZiListActivity mine = list(0);
        GridView grid = row(loaded(mine), 0).findViewById(R.id.tiezi_list_grid);
        assertEquals(2, grid.getAdapter().getCount());
        // The grid's second item, appended to Constant.NEWBASEPIC, must be a URL the server
        // answers with at least one byte.
        assertTrue(fetch(Constant.NEWBASEPIC + grid.getAdapter().getItem(1)).length > 0);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_grida_image).performClick();
        // The viewer is built from the intent the thumbnail tap started, so it opens on the tapped
        // picture.
        ActivityController<TieZiBigPicActivity> big = Robolectric.buildActivity(TieZiBigPicActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup();
        assertEquals("2/2", text(big.get().getWindow().getDecorView(), R.id.big_pic_title));
        big.recreate(); // e.g. turned: the system makes the page again
        // After the recreate, the page at position 1 is found by the tag FragmentPagerAdapter
        // gives its fragments. The check then waits until the spinner hides and expects a drawable
        // other than the failure image.
        View page = big.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.big_pic_pager + ":1").getView();
        idleUntil(() -> page.findViewById(R.id.waitPic).getVisibility() == View.GONE);
        Drawable shown = ((ImageView) page.findViewById(R.id.img_big_pic)).getDrawable();
        assertTrue(shown != null && shadowOf(shown).getCreatedFromResId() != R.drawable.img_shibai);
        TieZiDetailActivity detail = open(mine, loaded(mine), 0, TieZiDetailActivity.class);
        // The detail screen's grid must open the same viewer at the same position, so it shows 2/2
        // again.
        shadowOf((GridView) detail.findViewById(R.id.tiezi_list_grid)).performItemClick(1);
        assertEquals("2/2", text(next(detail, TieZiBigPicActivity.class).getWindow().getDecorView(), R.id.big_pic_title));
    }

    @Test
    public void reportAFriendsPost() {
        newUser();
        publish("广告帖");
        int author = myId();
        newUser();
        get("api_friends_handle&fid=" + author);
        // Extra type 1 opens the friends' posts list directly.
        TieZiListActivity friends = launch(TieZiListActivity.class, new Intent().putExtra("type", 1));
        TieZiDetailActivity detail = open(friends, loaded(friends), 0, TieZiDetailActivity.class);
        detail.findViewById(R.id.jubao_layout).performClick();
        assertEquals("举报成功", sendPopup("虚假广告"));
        // A report must not count as a comment, so the server still shows zero comments.
        assertTrue(get("api_post_list&type=1").contains("\"comment\":\"0\""));
    }

    @Test
    public void myPostsOpenAndDelete() {
        newUser();
        publish("第一条");
        publish("第二条");
        TieZiListActivity mine = list(0);
        XListView list = loaded(mine);
        assertEquals("我的帖子", text(mine.getWindow().getDecorView(), R.id.top_title));
        assertEquals(2, rows(list));
        // Posts published later come first in this list.
        assertEquals("第二条", text(row(list, 0), R.id.tiezi_list_content));
        TieZiDetailActivity detail = open(mine, list, 0, TieZiDetailActivity.class);
        assertEquals("第二条", text(detail.getWindow().getDecorView(), R.id.tiezi_list_content));
        assertEquals("删除", text(detail.getWindow().getDecorView(), R.id.tv_tiezi_detial_bottom_jubao));
        detail.findViewById(R.id.jubao_layout).performClick();
        // Confirming the dialog deletes the post and finishes the detail screen. The list, handed
        // RESULT_CANCELED, must still reload and drop the row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(detail::isFinishing);
        returned(mine, Activity.RESULT_CANCELED);
        assertEquals(1, rows(list));
        assertEquals("第一条", text(row(list, 0), R.id.tiezi_list_content));
    }

    @Test
    public void pagingLoadsTenAtATime() {
        newUser();
        // Eleven posts are published against a page of ten. The first load shows 10, one footer
        // tap adds the oldest post as row 10, and another tap finds nothing more.
        for (int i = 1; i <= 11; i++) {
            publish("帖子" + i);
        }
        XListView list = loaded(list(0));
        assertEquals(10, rows(list));
        list.mFooterView.performClick();
        idleUntil(() -> rows(list) == 11);
        assertEquals("帖子1", text(row(list, 10), R.id.tiezi_list_content));
        list.mFooterView.performClick();
        assertEquals("没有更多帖子了！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeInDetailAndUnlikeInList() {
        newUser();
        publish("点赞帖");
        TieZiListActivity mine = list(0);
        XListView list = loaded(mine);
        TieZiDetailActivity detail = open(mine, list, 0, TieZiDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        // Before any like, the liker list is empty and the count text reads zero.
        assertEquals("0感兴趣", text(page, R.id.tiezi_detail_content_like_name));
        detail.findViewById(R.id.tiezi_ll_like).performClick();
        idleUntil(() -> "赞".equals(ShadowToast.getTextOfLatestToast()));
        // After the like, the liker list shows the user's name (four digits) and the count 1.
        assertTrue(text(page, R.id.tiezi_detail_content_like_name).matches("用户\\d{4}1感兴趣"));
        detail.finish();
        // Back in the list, the row shows the like. Tapping the row's like undoes it, and the
        // server agrees.
        returned(mine, Activity.RESULT_CANCELED);
        View row = row(list, 0);
        assertEquals("1", text(row, R.id.teizi_like_count));
        row.findViewById(R.id.ll_like).performClick();
        idleUntil(() -> "0".equals(text(row, R.id.teizi_like_count)));
        assertTrue(get("api_post_list&type=0").contains("\"like\":\"0\""));
    }

    @Test
    public void commentFromListAndDetailThenReply() {
        newUser();
        publish("评论帖");
        TieZiListActivity mine = list(0);
        XListView list = loaded(mine);
        View row = row(list, 0);
        row.findViewById(R.id.ll_comment).performClick();
        assertEquals("评论成功", sendPopup("沙发"));
        // A comment sent from the list row raises that row's count without reloading the list.
        assertEquals("1", text(row, R.id.iv_more_count));
        TieZiDetailActivity detail = open(mine, list, 0, TieZiDetailActivity.class);
        LinearLayout comments = detail.findViewById(R.id.add_comment_view_layout);
        idleUntil(() -> comments.getChildCount() == 1);
        assertEquals("沙发", text(comments.getChildAt(0), R.id.tiezi_first_comment_content));
        detail.findViewById(R.id.tiezi_ll_comment).performClick();
        assertEquals("评论成功", sendPopup("板凳"));
        idleUntil(() -> comments.getChildCount() == 2);
        // A reply to the first comment becomes the third child. Its name line shows both the
        // replier and the user replied to.
        comments.getChildAt(0).findViewById(R.id.teizi_comment_tv_huifu).performClick();
        assertEquals("回复成功", sendPopup("a+b 回复"));
        idleUntil(() -> comments.getChildCount() == 3);
        assertEquals("a+b 回复", text(comments.getChildAt(2), R.id.tiezi_first_comment_content));
        assertTrue(text(comments.getChildAt(2), R.id.tiezi_comment_name).matches("用户\\d{4} 回复:用户\\d{4}"));
        detail.finish();
        returned(mine, Activity.RESULT_CANCELED);
        // The list's count includes the reply, so it reads 3.
        assertEquals("3", text(row(list, 0), R.id.iv_more_count));
    }

    @Test
    public void repliesToMeWithUnreadBadges() {
        // newUser returns the login the test needs later to sign back in as the author.
        String author = newUser();
        publish("求回复");
        newUser();
        View row = row(loaded(page(circle(), 0)), 0);
        row.findViewById(R.id.ll_comment).performClick();
        assertEquals("评论成功", sendPopup("来了"));

        // Signed in as the author again, the me tab's badges must show one unread reply.
        login(author);
        View me = meTab();
        idleUntil(() -> me.findViewById(R.id.rl_dongtai_nums).getVisibility() == View.VISIBLE);
        assertEquals("1", text(me, R.id.tv_dong_no_read_nums));
        idleUntil(() -> "1".equals(text(me, R.id.tv_me_no_read_nums)));
        TieZiListActivity replies = list(5);
        XListView list = loaded(replies);
        assertEquals("评论回复", text(replies.getWindow().getDecorView(), R.id.top_title));
        assertEquals("1", text(row(list, 0), R.id.tv_infor_nums));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.rl_information_nums).getVisibility());
        // Opening the reply's post marks it read. The row badge hides, and the server's unread
        // count falls to zero.
        open(replies, list, 0, TieZiDetailActivity.class).finish();
        returned(replies, Activity.RESULT_CANCELED);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.rl_information_nums).getVisibility());
        idleUntil(() -> get("api_post_have_common_noRead").contains("\"number\":0"));
    }

    @Test
    public void authorsPageAndTheirPosts() {
        newUser();
        publish("看看我是谁");
        int mid = myId();
        TieZiListActivity mine = list(0);
        // Tapping one's own avatar opens PersonCenterActivity.
        row(loaded(mine), 0).findViewById(R.id.tiezi_list_header).performClick();
        next(mine, PersonCenterActivity.class);
        newUser();
        publish("别人的");
        CircleActivity circle = circle();
        XListView all = loaded(page(circle, 0));
        // Row 1 holds the first user's post, because the second user's newer post is row 0.
        row(all, 1).findViewById(R.id.tiezi_list_header).performClick();
        // peek leaves the intent in place so next can still start the activity from it.
        idleUntil(() -> shadowOf(circle).peekNextStartedActivity() != null);
        Intent intent = shadowOf(circle).peekNextStartedActivity();
        // The SortModel passed on must carry the first user's id.
        assertEquals(mid, ((SortModel) intent.getSerializableExtra("modelbean")).getMid());
        PeopleDetailActivity people = next(circle, PeopleDetailActivity.class);
        click(people.getWindow().getDecorView(), R.id.fabiao_list_layout);
        TieZiListActivity theirs = next(people, TieZiListActivity.class);
        XListView list = loaded(theirs);
        assertTrue(text(theirs.getWindow().getDecorView(), R.id.top_title).matches("用户\\d{4}的帖子"));
        assertEquals(1, rows(list));
        assertEquals("看看我是谁", text(row(list, 0), R.id.tiezi_list_content));
    }

    @Test
    public void share() throws Exception {
        newUser();
        publish("分享这一条");
        TieZiListActivity mine = list(0);
        row(loaded(mine), 0).findViewById(R.id.ll_share).performClick();
        // The share tap starts a chooser, and its EXTRA_INTENT carries the text: the post's
        // content, a newline, then the post's page URL.
        Intent send = shadowOf(mine).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("分享这一条\n" + Constant.BASEURL + "/post/details/id/"));
        // The URL after the newline is fetched, and the page must contain the post's content.
        assertTrue(new String(fetch(text.substring(text.indexOf('\n') + 1)), StandardCharsets.UTF_8).contains("分享这一条"));
    }

    /**
     * Returns raw bytes, and callers decode them as UTF-8 where they need text.
     */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
