/*
 * Walks the news area through the app's screens: the news tabs, company news with its detail page,
 * read marking, comments and sharing, flash news reached from the me tab, and the price quotation
 * filters. The replacement server feeds the lists, so each test first waits for a known row count,
 * 10 for company news and prices and 4 for flash news, before reading rows by position. Detail
 * screens record the URL their WebView loaded, and the tests tie each row position to an item id
 * through that URL. commentOnNews is shared with NewsRulesTest for its comment checks.
 */
package com.quareto.oillv.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.InfosActivity;
import com.quareto.oillv.activitys.NewsComentListActivity;
import com.quareto.oillv.activitys.WebviewActivity;
import com.quareto.oillv.activitys.WebviewTwoActivity;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.fragment.NewsFrag;
import com.quareto.oillv.fragment.NewsFragment;
import com.quareto.oillv.fragment.PriceFragment;
import com.quareto.oillv.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The news area, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest extends NewsTestBase {

    @Test
    public void newsTabsSwitchPages() {
        AlreadyMainActivity main = openTab(R.id.tab_news);
        View root = fragment(main, NewsFrag.class).getView();
        click(root, R.id.music_text);
        // Tapping this tab label moves the pager to page 2 and gives the label the selected color,
        // while another label keeps a different color.
        assertEquals(2, ((ViewPager) root.findViewById(R.id.vPager)).getCurrentItem());
        int selected = main.getResources().getColor(R.color.main_top_tab_color_2);
        assertEquals(selected, ((TextView) root.findViewById(R.id.music_text)).getCurrentTextColor());
        assertFalse(selected == ((TextView) root.findViewById(R.id.picture_text)).getCurrentTextColor());
    }

    @Test
    public void companyNewsOpensDetailAndMarksRead() throws Exception {
        AlreadyMainActivity main = openTab(R.id.tab_news);
        ListView list = (ListView) fragment(main, NewsFragment.class).getView().findViewById(R.id.lv_news);
        waitRows(list, 10);
        assertEquals("国内钢材市场价格小幅上涨", text(row(list, 0), R.id.tv_news_title));
        // Row 1 starts unread: its title is not grey until its detail has been opened.
        assertFalse(grey(row(list, 1), R.id.tv_news_title));

        tapRow(list, 1);
        // Row position 1 opens the item with id 2, so the detail URL is NEWSDETAIL followed by
        // &id=2.
        WebviewTwoActivity detail = next(main, WebviewTwoActivity.class);
        assertEquals("新闻详情", text(detail.getWindow().getDecorView(), R.id.tv_title));
        WebView wv = (WebView) detail.findViewById(R.id.wv);
        String url = shadowOf(wv).getLastLoadedUrl();
        assertEquals(Constant.NEWSDETAIL + "&id=2", url);
        // The WebView shadow only records the loaded URL, so the page is fetched separately to
        // check its headline.
        assertTrue(fetch(url).contains("<h2>原油期货收涨，布伦特站上80美元</h2>"));
        // onPageFinished is called by hand for the same reason, and the progress image must then
        // be gone.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
        assertEquals(View.GONE, detail.findViewById(R.id.iv_progress).getVisibility());

        // Back on the list, row 1 is now grey while row 0, never opened, is not.
        assertTrue(grey(row(list, 1), R.id.tv_news_title));
        assertFalse(grey(row(list, 0), R.id.tv_news_title));
    }

    @Test
    public void flashNewsFromMeOpensDetail() {
        AlreadyMainActivity main = openTab(R.id.tab_me);
        click(main.getWindow().getDecorView(), R.id.rl_infor);
        InfosActivity infos = next(main, InfosActivity.class);
        ListView list = (ListView) infos.findViewById(R.id.lv_info);
        waitRows(list, 4);
        View first = row(list, 0);
        assertEquals("沙钢螺纹钢出厂价上调30元", text(first, R.id.tv_infor_title));
        assertEquals("沙钢今日上调螺纹钢出厂价30元/吨，执行价3780元/吨。", text(first, R.id.tv_infor_content));

        tapRow(list, 0);
        WebviewActivity detail = next(infos, WebviewActivity.class);
        assertEquals("快讯详情", text(detail.getWindow().getDecorView(), R.id.tv_title));
        // Flash row 0 opens id 1 in a different detail screen, under INFORDETAIL rather than
        // NEWSDETAIL.
        assertEquals(Constant.INFORDETAIL + "&id=1", shadowOf((WebView) detail.findViewById(R.id.wv)).getLastLoadedUrl());
    }

    /** opens company news row i and comments on it; gives the detail screen */
    static WebviewTwoActivity commentOnNews(AlreadyMainActivity main, ListView list, int i, String comment) {
        // The comment popup is the newest popup once the comment icon is tapped; the text is typed
        // and submitted there, and waiting for the answer is left to the caller.
        tapRow(list, i);
        WebviewTwoActivity detail = next(main, WebviewTwoActivity.class);
        click(detail.getWindow().getDecorView(), R.id.iv_comment);
        View popup = latestPopup().getContentView();
        type(popup, R.id.comment, comment);
        click(popup, R.id.submit_comment);
        return detail;
    }

    @Test
    public void commentOnNewsCountsAndShowsInList() {
        AlreadyMainActivity main = openTab(R.id.tab_news);
        ListView list = (ListView) fragment(main, NewsFragment.class).getView().findViewById(R.id.lv_news);
        waitRows(list, 10);
        // Row 2's count before commenting; the detail's count and later the list row must both
        // read one more.
        int before = Integer.parseInt(text(row(list, 2), R.id.tv_news_nums));

        WebviewTwoActivity detail = commentOnNews(main, list, 2, "价格还会涨吗？");
        waitToast("评论成功");
        // A successful comment closes the popup.
        assertFalse(latestPopup().isShowing());
        assertEquals(String.valueOf(before + 1), text(detail.getWindow().getDecorView(), R.id.tv_nums));
        // The list row is polled instead of asserted at once.
        idleUntil(() -> text(row(list, 2), R.id.tv_news_nums).equals(String.valueOf(before + 1)));
    }

    @Test
    public void readCommentsOfNews() {
        AlreadyMainActivity main = openTab(R.id.tab_news);
        ListView list = (ListView) fragment(main, NewsFragment.class).getView().findViewById(R.id.lv_news);
        waitRows(list, 10);
        // The comment holds a space and a percent sign and must come back unchanged as the first
        // row of the comment list.
        WebviewTwoActivity detail = commentOnNews(main, list, 3, "成品油又涨了 100%");
        waitToast("评论成功");

        click(detail.getWindow().getDecorView(), R.id.tv_nums);
        NewsComentListActivity comments = next(detail, NewsComentListActivity.class);
        assertEquals("新闻评论列表", text(comments.getWindow().getDecorView(), R.id.tv_title));
        ListView lv = (ListView) comments.findViewById(R.id.lv_coment);
        idleUntil(() -> rows(lv) > 0);
        assertEquals("成品油又涨了 100%", text(row(lv, 0), R.id.tv_coment_content));
        // The commenter's name starts with 用户, the prefix of a new user's default nickname on the
        // me tab.
        assertTrue(text(row(lv, 0), R.id.tv_coment_name).startsWith("用户"));
    }

    @Test
    public void shareNewsLink() {
        AlreadyMainActivity main = openTab(R.id.tab_news);
        ListView list = (ListView) fragment(main, NewsFragment.class).getView().findViewById(R.id.lv_news);
        waitRows(list, 10);
        tapRow(list, 4);
        WebviewTwoActivity detail = next(main, WebviewTwoActivity.class);
        click(detail.getWindow().getDecorView(), R.id.iv_share);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the row's title, a newline, then the detail URL; row 4 holds id 5.
        assertEquals("铁矿石港口库存连续下降\n" + Constant.NEWSDETAIL + "&id=5", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void priceQuotationFiltersByCity() {
        AlreadyMainActivity main = openTab(R.id.tab_price);
        View root = fragment(main, PriceFragment.class).getView();
        ListView list = (ListView) root.findViewById(R.id.lv_hangqing);
        waitRows(list, 10);
        assertEquals("螺纹钢", text(row(list, 0), R.id.tv_price_product));
        assertEquals("3780", text(row(list, 0), R.id.tv_price_price));

        openPopup(root, R.id.space);
        // Entry 1 of the space popup is 天津; picking it stores city id 2 and switches the category
        // to 建筑钢材, which narrows the list to 3 rows led by a price of 3640.
        pickInPopup(R.id.lv_province, 1);
        assertEquals("天津", text(root, R.id.space));
        idleUntil(() -> text(root, R.id.category).equals("建筑钢材"));
        waitRows(list, 3);
        assertEquals("2", new SPUtils(main).getCityId());
        assertEquals("建筑钢材", new SPUtils(main).getCategoryName());
        assertEquals("3640", text(row(list, 0), R.id.tv_price_price));
        // the pick has settled once updaterequire's own list request has answered too
        settled(fragment(main, PriceFragment.class));

        openPopup(root, R.id.name);
        // The name popup reuses the lv_province list id; its entry 2 is 盘螺, which leaves one row
        // priced 3880.
        pickInPopup(R.id.lv_province, 2);
        assertEquals("盘螺", text(root, R.id.name));
        waitRows(list, 1);
        assertEquals("3880", text(row(list, 0), R.id.tv_price_price));
    }
}
