/*
 * Checks the posts area's rules and error paths through its screens and the server's answers.
 * These cover refused empty input, per-user likes, who may delete, the end of paging, a fresh
 * filter restarting paging, an answer that comes after leaving, unread counts for a post's author
 * and a commenter, and a cancelled camera. As in the other posts tests, the last user made or
 * logged in acts. postsOf lets a second user reach another member's posts without going through
 * the circle.
 */
package com.quareto.oillv.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quareto.oillv.R;
import com.quareto.oillv.activitys.CircleActivity;
import com.quareto.oillv.activitys.FaTieActivity;
import com.quareto.oillv.activitys.PersonCenterActivity;
import com.quareto.oillv.activitys.TieZiDetailActivity;
import com.quareto.oillv.activitys.TieZiListActivity;
import com.quareto.oillv.views.XListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths of the posts area's screens. */
@RunWith(RobolectricTestRunner.class)
public class PostsRulesTest extends PostsTestBase {

    /**
     * Extra type 4 with personId opens the post list of the member with that id.
     */
    static TieZiListActivity postsOf(int mid) {
        return launch(TieZiListActivity.class, new Intent().putExtra("type", 4).putExtra("personId", mid));
    }

    @Test
    public void emptyCommentsAndPostsAreRefused() {
        newUser();
        FaTieActivity fatie = launch(FaTieActivity.class);
        // Sending an empty form is refused with a toast, and nothing is posted.
        click(fatie.getWindow().getDecorView(), R.id.fatie_send);
        assertEquals("请输入内容或选择图片", ShadowToast.getTextOfLatestToast());
        publish("没人评论");
        TieZiListActivity mine = list(0);
        XListView list = loaded(mine);
        row(list, 0).findViewById(R.id.ll_comment).performClick();
        // A blank comment is refused just like an empty one. The server check at the end confirms
        // no comment was stored.
        assertEquals("内容不能为空", sendPopup("   "));
        TieZiDetailActivity detail = open(mine, list, 0, TieZiDetailActivity.class);
        detail.findViewById(R.id.tiezi_ll_comment).performClick();
        assertEquals("内容不能为空", sendPopup(""));
        assertTrue(get("api_post_list&type=0").contains("\"comment\":\"0\""));
    }

    @Test
    public void likesToggleAndCountEveryUserOnce() {
        newUser();
        publish("大家点赞");
        int author = myId();
        // The author likes first and the count reaches 1. A second user's like makes it 2, and a
        // second tap takes it back to 1, so each user counts once.
        View row = row(loaded(list(0)), 0);
        row.findViewById(R.id.ll_like).performClick();
        idleUntil(() -> "1".equals(text(row, R.id.teizi_like_count)));
        newUser();
        View theirs = row(loaded(postsOf(author)), 0);
        theirs.findViewById(R.id.ll_like).performClick();
        idleUntil(() -> "2".equals(text(theirs, R.id.teizi_like_count)));
        theirs.findViewById(R.id.ll_like).performClick();
        idleUntil(() -> "1".equals(text(theirs, R.id.teizi_like_count)));
    }

    @Test
    public void onlyTheAuthorCanDelete() {
        newUser();
        publish("删不掉");
        int author = myId();
        newUser();
        TieZiListActivity theirs = postsOf(author);
        XListView list = loaded(theirs);
        TieZiDetailActivity detail = open(theirs, list, 0, TieZiDetailActivity.class);
        // For a user who is not the author, jubao_layout is hidden on this detail screen.
        assertEquals(View.GONE, detail.findViewById(R.id.jubao_layout).getVisibility());
        // The regex keeps the first pid in the search answer. A direct delete of that post as the
        // second user must be refused, and the post stays listed.
        String pid = get("api_post_search&flag=1&page=0&mid=" + author).replaceAll("(?s).*?\"pid\":\"(\\d+)\".*", "$1");
        assertTrue(get("api_post_delete&pid=" + pid).contains("只能删除自己的帖子"));
        assertEquals(1, rows(loaded(postsOf(author))));
    }

    @Test
    public void pagingStopsAtTheEnd() {
        newUser();
        for (int i = 1; i <= 10; i++) {
            publish("第" + i + "条");
        }
        XListView list = loaded(list(0));
        assertEquals(10, rows(list));
        // Exactly ten posts fill one page. Resetting the toasts makes the wait below see only the
        // toast from this tap, and the row count must stay 10.
        ShadowToast.reset();
        list.mFooterView.performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有更多帖子了！", ShadowToast.getTextOfLatestToast());
        assertEquals(10, rows(list));
    }

    @Test
    public void aNewFilterPagesFromTheStart() {
        newUser();
        get("api_member_modify&pro=540000&city=540100&area=540102");
        for (int i = 1; i <= 11; i++) {
            publish("拉萨第" + i + "条");
        }
        View all = page(circle(), 0);
        XListView list = loaded(all);
        list.mFooterView.performClick();
        idleUntil(() -> rows(list) > 10);
        // The new filter must restart paging. After it, one footer tap has to bring the list back
        // to 11 rows.
        pick(all, R.id.province, "西藏自治区");
        ShadowToast.reset();
        list.mFooterView.performClick();
        // Waits for more rows or a toast, so the wait ends whichever way the load goes.
        idleUntil(() -> rows(list) > 10 || ShadowToast.getTextOfLatestToast() != null);
        assertEquals(11, rows(list));
    }

    @Test
    public void anAnswerAfterLeavingIsDropped() {
        newUser();
        CircleActivity circle = circle();
        View all = page(circle, 0);
        loaded(all);
        all.findViewById(R.id.province).performClick();
        // Picking popup item 1 starts a filtered load.
        shadowOf((ListView) app().getLatestPopupWindow().getContentView()).performItemClick(1);
        // the user leaves before the filtered list comes
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(circle);
        // Waits a second of real time so the load's answer arrives after the destroy. The test
        // passes if nothing throws.
        long answered = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > answered);
    }

    @Test
    public void repliesNotifyThePostsAuthorAndTheCommenter() {
        String author = newUser();
        publish("楼主");
        int mid = myId();
        String commenter = newUser();
        row(loaded(postsOf(mid)), 0).findViewById(R.id.ll_comment).performClick();
        sendPopup("楼主好");
        // Right after commenting, the commenter has no unread replies.
        assertTrue(get("api_post_have_common_noRead").contains("\"number\":0"));

        login(author);
        // The author has one unread item, and it clears once the author's reply is sent.
        assertTrue(get("api_post_noRead").contains("\"number\":1"));
        TieZiListActivity mine = list(0);
        TieZiDetailActivity detail = open(mine, loaded(mine), 0, TieZiDetailActivity.class);
        LinearLayout comments = detail.findViewById(R.id.add_comment_view_layout);
        idleUntil(() -> comments.getChildCount() == 1);
        comments.getChildAt(0).findViewById(R.id.teizi_comment_tv_huifu).performClick();
        sendPopup("你好");
        idleUntil(() -> get("api_post_noRead").contains("\"number\":0"));

        login(commenter);
        // The author's reply counts as one unread for the commenter and lists one row among the
        // replies.
        assertTrue(get("api_post_noRead").contains("\"number\":0"));
        assertTrue(get("api_post_have_common_noRead").contains("\"number\":1"));
        assertEquals(1, rows(loaded(list(5))));
    }

    @Test
    public void cancelledCameraGivesNoCrop() {
        newUser();
        PersonCenterActivity center = launch(PersonCenterActivity.class);
        // Clears earlier starts so the null check sees only what follows the cancelled result.
        shadowOf(center).clearNextStartedActivities();
        click(center.getWindow().getDecorView(), R.id.head_img_layout);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        returned(center, Activity.RESULT_CANCELED);
        assertNull(shadowOf(center).getNextStartedActivityForResult());
    }
}
