package com.quareto.oillv.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.InfosActivity;
import com.quareto.oillv.activitys.NewsComentListActivity;
import com.quareto.oillv.activitys.WebviewActivity;
import com.quareto.oillv.activitys.WebviewTwoActivity;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.NewsBean;
import com.quareto.oillv.fragment.InforFragment;
import com.quareto.oillv.fragment.NewsFragment;
import com.quareto.oillv.fragment.PriceFragment;
import com.quareto.oillv.server.NewsApi;
import com.quareto.oillv.server.ReplacementServer;
import com.quareto.oillv.server.Store;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.views.XListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The rules and error paths of the news area's screens. */
@RunWith(RobolectricTestRunner.class)
public class NewsRulesTest extends NewsTestBase {

    @Test
    public void commentNeedsTextAndAWorkingSession() throws Exception {
        AlreadyMainActivity main = openTab(R.id.tab_news);
        ListView list = (ListView) fragment(main, NewsFragment.class).getView().findViewById(R.id.lv_news);
        waitRows(list, 10);
        // Row 5's count before; at the end the detail must still show it, since neither failed
        // comment counted.
        int before = Integer.parseInt(text(row(list, 5), R.id.tv_news_nums));

        // Three spaces count as no text: the empty-content message shows and the popup stays open
        // for another try.
        WebviewTwoActivity detail = NewsJobsTest.commentOnNews(main, list, 5, "   ");
        assertEquals(main.getString(R.string.tiezi_detail_content_no_null), ShadowToast.getTextOfLatestToast());
        assertTrue(latestPopup().isShowing());

        // the same account logs in elsewhere: this session ends
        Store store = ReplacementServer.startFromProperty().store;
        // The user is looked up by the session kept in SPUtils, so exactly this device's account
        // logs in a second time on the server.
        store.login(store.userBySession(new SPUtils(main).takePlumSession()));
        View popup = latestPopup().getContentView();
        type(popup, R.id.comment, "看好后市");
        click(popup, R.id.submit_comment);
        waitToast("登录已失效，请重新登录");
        // An ended session closes the popup, unlike blank text.
        assertFalse(latestPopup().isShowing());
        assertEquals(String.valueOf(before), text(detail.getWindow().getDecorView(), R.id.tv_nums));
    }

    @Test
    public void newsPagesEndAndRefreshStartsAgain() {
        AlreadyMainActivity main = openTab(R.id.tab_news);
        XListView list = (XListView) fragment(main, NewsFragment.class).getView().findViewById(R.id.lv_news);
        waitRows(list, 10);
        loadMore(list);
        // Load-more adds the last 2 items: 12 in all, row 11 being the last one.
        waitRows(list, 12);
        assertEquals("行业协会发布上半年运行报告", text(row(list, 11), R.id.tv_news_title));
        loadMore(list);
        // A further load-more at the end adds nothing and the count stays 12.
        assertEquals(12, rows(list));
        pullDown(list);
        // Pulling down starts again from the first page of 10.
        waitRows(list, 10);
        // a refresh that the server refuses keeps the rows that are shown
        String url = Constant.GETNEWSLIST;
        // The list URL is pointed at a map name the server refuses, and put back only after the
        // refresh has settled.
        Constant.GETNEWSLIST = url.replace("api_news_list", "api_news_none");
        pullDown(list);
        settled(fragment(main, NewsFragment.class));
        Constant.GETNEWSLIST = url;
        tapRow(list, 0);
        // Row 0 still carries the first item's bean, so the refused refresh left the shown rows in
        // place.
        assertEquals("国内钢材市场价格小幅上涨", ((NewsBean) next(main, WebviewTwoActivity.class).getIntent().getSerializableExtra("newBean")).getTitle());
    }

    @Test
    public void emptyListsShowTheirNotice() {
        AlreadyMainActivity main = openTab(R.id.tab_me);
        // NewsApi.flash is copied, emptied for the first screen and restored in finally, so the
        // second screen and later tests see the 4 items again.
        List<NewsApi.Item> kept = new ArrayList<>(NewsApi.flash);
        NewsApi.flash.clear();
        try {
            click(main.getWindow().getDecorView(), R.id.rl_infor);
            InfosActivity empty = next(main, InfosActivity.class);
            idleUntil(() -> empty.findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
            // With no items the list itself is hidden, not merely empty.
            assertEquals(View.GONE, empty.findViewById(R.id.lv_info).getVisibility());
        } finally {
            NewsApi.flash.addAll(kept);
        }

        click(main.getWindow().getDecorView(), R.id.rl_infor);
        InfosActivity infos = next(main, InfosActivity.class);
        ListView list = (ListView) infos.findViewById(R.id.lv_info);
        waitRows(list, 4);
        // The fourth flash item's comment list must show the no-comment notice.
        tapRow(list, 3);
        WebviewActivity detail = next(infos, WebviewActivity.class);
        click(detail.getWindow().getDecorView(), R.id.tv_nums);
        NewsComentListActivity comments = next(detail, NewsComentListActivity.class);
        idleUntil(() -> comments.findViewById(R.id.tv_no_coment).getVisibility() == View.VISIBLE);
    }

    @Test
    public void commentPagesGoOnAfterAFullPageAndAFailedOne() {
        AlreadyMainActivity main = openTab(R.id.tab_me);
        // The first flash item's comments are replaced by 21 made-up ones: pages of 10 give 10,
        // 20, then 21 rows.
        List<Map<String, Object>> comments = NewsApi.flash.get(0).comments;
        List<Map<String, Object>> kept = new ArrayList<>(comments);
        String url = Constant.INFORCOMMENTLIST;
        // Requests sent to this URL are used as the failing case for both load-more and pull-down
        // below.
        String dead = "http://127.0.0.1:1/api.php?map=api_flash_comment_list&plum_session_api=";
        comments.clear();
        for (int i = 0; i < 21; i++) {
            comments.add(Map.of("nickname", "甲", "avatar", "", "content", "第" + i + "条", "time", "2024-06-20 10:00"));
        }
        try {
            click(main.getWindow().getDecorView(), R.id.rl_infor);
            InfosActivity infos = next(main, InfosActivity.class);
            waitRows((ListView) infos.findViewById(R.id.lv_info), 4);
            tapRow((ListView) infos.findViewById(R.id.lv_info), 0);
            WebviewActivity detail = next(infos, WebviewActivity.class);
            click(detail.getWindow().getDecorView(), R.id.tv_nums);
            NewsComentListActivity screen = next(detail, NewsComentListActivity.class);
            XListView list = (XListView) screen.findViewById(R.id.lv_coment);
            waitRows(list, 10);
            Constant.INFORCOMMENTLIST = dead;
            // A load-more against the dead URL must not move the page on: with the URL back, the
            // next load-more still brings the rows up to 20.
            loadMore(list);
            settled(screen);
            Constant.INFORCOMMENTLIST = url;
            loadMore(list);
            waitRows(list, 20);
            loadMore(list);
            waitRows(list, 21);

            Constant.INFORCOMMENTLIST = dead;
            pullDown(list);
            settled(screen);
            Constant.INFORCOMMENTLIST = url;
            // The adapter is captured after a failed pull-down; the working pull-down must set a
            // different one, which is how the wait tells that the refresh has landed before
            // counting 10 rows.
            ListAdapter before = list.getAdapter();
            pullDown(list);
            idleUntil(() -> list.getAdapter() != before);
            waitRows(list, 10);
        } finally {
            // Restored in finally as well, so a failed assertion leaves neither the dead URL nor
            // the made-up comments for later tests.
            Constant.INFORCOMMENTLIST = url;
            comments.clear();
            comments.addAll(kept);
        }
    }

    @Test
    public void networkErrorOffersRetry() {
        AlreadyMainActivity main = openTab(R.id.tab_me);
        String url = Constant.GETINFORLIST;
        // The flash list URL is broken only while the screen opens and restored right after, so
        // the tap on the network-error area reaches the real server.
        Constant.GETINFORLIST = "http://127.0.0.1:1/api.php?map=api_flash_list";
        click(main.getWindow().getDecorView(), R.id.rl_infor);
        InfosActivity infos = next(main, InfosActivity.class);
        Constant.GETINFORLIST = url;
        idleUntil(() -> infos.findViewById(R.id.wangluo_layout).getVisibility() == View.VISIBLE);
        click(infos.getWindow().getDecorView(), R.id.wangluo_layout);
        ListView list = (ListView) infos.findViewById(R.id.lv_info);
        waitRows(list, 4);
        // A successful retry hides the network-error area again.
        assertEquals(View.GONE, infos.findViewById(R.id.wangluo_layout).getVisibility());
        // a refresh that the server refuses keeps the rows that are shown
        Constant.GETINFORLIST = url.replace("api_flash_list", "api_flash_none");
        pullDown(list);
        settled(fragment(infos, InforFragment.class));
        Constant.GETINFORLIST = url;
        tapRow(list, 3);
        // After the refused refresh the rows are still there and row 3 still opens its detail.
        assertNotNull(next(infos, WebviewActivity.class));
    }

    @Test
    public void priceFiltersComeOnRetryAndOutlastAFailedCityPick() {
        AlreadyMainActivity main = login();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("tab0") != null);
        String list = Constant.PRICELIST, init = Constant.PRICEREQUESTLIST, cats = Constant.UPDATECATEGORY;
        // Both the price list and the filter request point at a dead host while the price tab
        // first loads; they are restored only after that load has settled.
        Constant.PRICELIST = list.replace(Constant.BASEURL, "http://127.0.0.1:1");
        Constant.PRICEREQUESTLIST = init.replace(Constant.BASEURL, "http://127.0.0.1:1");
        click(root(main), R.id.tab_price);
        PriceFragment price = fragment(main, PriceFragment.class);
        View root = price.getView();
        settled(price);
        Constant.PRICELIST = list;
        Constant.PRICEREQUESTLIST = init;
        // With the URLs back, tapping the network-error area loads the 10 rows.
        click(root, R.id.wangluo_layout);
        waitRows((ListView) root.findViewById(R.id.lv_hangqing), 10);
        openPopup(root, R.id.space);
        // The city's category request is broken only for the pick of city 1; the later category
        // popup must still offer its choices, entry 2 being 成品油.
        Constant.UPDATECATEGORY = cats.replace(Constant.BASEURL, "http://127.0.0.1:1");
        pickInPopup(R.id.lv_province, 1);
        settled(price);
        Constant.UPDATECATEGORY = cats;
        openPopup(root, R.id.category);
        pickInPopup(R.id.lv_province, 2);
        assertEquals("成品油", text(root, R.id.category));
    }

    @Test
    public void priceAnswersAfterTheScreenIsGoneAreDropped() {
        AlreadyMainActivity main = openTab(R.id.tab_price);
        openPopup(fragment(main, PriceFragment.class).getView(), R.id.space);
        pickInPopup(R.id.lv_province, 1);
        // the user leaves before the city's categories come
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        // Keeps waiting for one wall-clock second after the destroy, so an answer arriving for the
        // destroyed screen is handled within the test, which passes if nothing fails meanwhile.
        long answered = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > answered);
    }

    @Test
    public void priceFilterIsKeptAndNarrowsTheList() {
        AlreadyMainActivity main = openTab(R.id.tab_price);
        PriceFragment price = fragment(main, PriceFragment.class);
        View root = price.getView();
        XListView list = (XListView) root.findViewById(R.id.lv_hangqing);
        waitRows(list, 10);
        loadMore(list);
        waitRows(list, 20);
        loadMore(list);
        waitRows(list, 24);
        loadMore(list);
        // Pages of 10 give 10, 20, then 24; another load-more adds nothing.
        assertEquals(24, rows(list));

        openPopup(root, R.id.space);
        // Entry 2 of the space popup, with the 建筑钢材 category, narrows the list to 3 rows.
        pickInPopup(R.id.lv_province, 2);
        idleUntil(() -> text(root, R.id.category).equals("建筑钢材"));
        waitRows(list, 3);

        // a new main screen restores 广州 / 建筑钢材
        AlreadyMainActivity again = launch(AlreadyMainActivity.class);
        // The new main screen is never given a filter: the city, the category and the 3 rows must
        // all come from the one kept by the earlier pick.
        click(again.getWindow().getDecorView(), R.id.tab_price);
        View root2 = fragment(again, PriceFragment.class).getView();
        XListView list2 = (XListView) root2.findViewById(R.id.lv_hangqing);
        assertEquals("广州", text(root2, R.id.space));
        assertEquals("建筑钢材", text(root2, R.id.category));
        waitRows(list2, 3);

        openPopup(root2, R.id.time);
        // Time entry 1 has no prices: the empty notice shows and the list is hidden.
        pickInPopup(R.id.lv_province, 1);
        assertEquals("2024-06-20", text(root2, R.id.time));
        idleUntil(() -> root2.findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list2.getVisibility());
    }
}
