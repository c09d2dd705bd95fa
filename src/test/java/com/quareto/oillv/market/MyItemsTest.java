/*
 * Registers two users, seeds supply, event and recruit posts through direct server calls, then
 * walks the second user's me-tab rows. Each row opens the same web-page activity with its own
 * title and URL. The page helper checks the title, the loaded URL and which publish form the
 * button starts, then fetches the URL itself so the HTML the server gives that session can be
 * read. Posts made under the first session must not show on the second user's pages.
 */
package com.quareto.oillv.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.PublicProviderNeedsActivity;
import com.quareto.oillv.activitys.PublishActivity;
import com.quareto.oillv.activitys.PublishZhaoPinActivity;
import com.quareto.oillv.activitys.ZhaoPinActivity;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.fragment.MeFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The me tab's pages of recruitment, the user's own supply posts and events, each with its publish button. */
@RunWith(RobolectricTestRunner.class)
public class MyItemsTest extends MarketTestBase {

    /** opens a me-tab row's page, checks its title and URL and gives the page's HTML */
    static String page(AlreadyMainActivity main, int row, String title, String url, Class<?> publish) throws Exception {
        // The row is clicked on the main activity's window and next takes the activity that click
        // started, so the caller must already be showing the me tab.
        click(main.getWindow().getDecorView(), row);
        ZhaoPinActivity page = next(main, ZhaoPinActivity.class);
        View p = page.getWindow().getDecorView();
        assertEquals(title, text(p, R.id.top_title));
        // Robolectric's WebView shadow records the last URL given to loadUrl, which is how the
        // address is checked without a real page load.
        assertEquals(url, shadowOf((WebView) p.findViewById(R.id.zhaopinWebView)).getLastLoadedUrl());
        click(p, R.id.btn_zhaopin);
        assertEquals(publish.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(page.isFinishing()); // only back closes the page
        // The HTML is fetched separately because the shadowed WebView does not render the page it
        // was given.
        return fetch(url);
    }

    @Test
    public void pagesShowTheUsersOwnPostsAndTheRecruitmentOfTheirCity() throws Exception {
        // The first user exists only to own posts that must stay off the second user's pages.
        registerAndLogin(newPhone(), "123456");
        String others = "别人的" + System.nanoTime(), mine = "我的" + System.nanoTime();
        supply(others, 320000, 320200);
        // session() is read while the first user is still logged in, so this event belongs to that
        // user.
        call("api_activity_add&plum_session_api=" + session(), "title", others, "address", "会展中心", "mobile", "138",
                "company", "协会", "pro", "320000", "city", "320200");
        // Logging in a second user changes what session() returns, so the posts below and the page
        // URLs belong to this user.
        AlreadyMainActivity main = registerAndLogin(newPhone(), "123456");
        supply(mine, 320000, 320200);
        // The recruit goes under city 130200, away from the supply posts' 320200, so the last two
        // checks can tell the all-cities list from a city-filtered one.
        call("api_recruit_add&plum_session_api=" + session(), "title", mine, "address", "路北区", "mobile", "138",
                "company", "恒通", "pro", "130000", "city", "130200");
        tab(main, R.id.tab_me, MeFrag.class);
        String s = session();

        String html = page(main, R.id.rl_needs, "发布供需", Constant.PUBLICNEEDS + s, PublicProviderNeedsActivity.class);
        // The supply page must show the user's own post with its phone as a tel link.
        assertTrue(html.contains(mine) && html.contains("href=\"tel:13800000000\""));
        assertFalse(html.contains(others));
        html = page(main, R.id.rl_activity, "活动", Constant.WEBACTIVITY + s, PublishActivity.class);
        // The only event was posted by the first user, so this user's event page shows its
        // empty-state text.
        assertTrue(html.contains("暂无信息") && !html.contains(others));
        // a new user has no city yet (aid=0): recruitment of every city
        html = page(main, R.id.rl_zhaopin, "招聘信息", Constant.ZHAOPIN + s + "&aid=0", PublishZhaoPinActivity.class);
        assertTrue(html.contains(mine));
        // Asking for city 320200 directly leaves the recruit out, since it was posted under
        // 130200.
        assertFalse(fetch(Constant.ZHAOPIN + s + "&aid=320200").contains(mine));
    }
}
