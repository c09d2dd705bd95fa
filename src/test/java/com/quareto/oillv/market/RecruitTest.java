/*
 * Exercises recruitment lists in two hosts, the news tab's RecruitFragMent and the standalone
 * RecruitActivity. Posts are made through the publish form or straight through the server API,
 * then found through the province and city popups and opened in the detail screen. To make page
 * loads fail, the tests point the static Constant.GETRECRUITlIST at a closed local port and then
 * restore it. The next load-more or pull-down must then retry the failed page without skipping or
 * repeating rows. With eleven posts seeded, the first load gives 12 entries and one load-more adds
 * the last post for 13.
 */
package com.quareto.oillv.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.PublishZhaoPinActivity;
import com.quareto.oillv.activitys.RecruitActivity;
import com.quareto.oillv.activitys.RecruitDetailActivity;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.fragment.RecruitFragMent;
import com.quareto.oillv.views.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recruitment on the news tab's third page: publish, the region filter, detail and delete. */
@RunWith(RobolectricTestRunner.class)
public class RecruitTest extends MarketTestBase {

    @Test
    public void publishedRecruitIsFoundUnderItsRegionOpenedAndDeleted() {
        AlreadyMainActivity main = registerAndLogin(newPhone(), "123456");
        View view = tab(main, R.id.tab_news, RecruitFragMent.class).getView();
        // The adapter present once the list has loaded is kept so the reload after publishing can
        // be seen as a new adapter.
        ListView list = loaded(view, R.id.lv_recruit);
        Object first = list.getAdapter();
        click(view, R.id.ll_sub);
        PublishZhaoPinActivity form = next(main, PublishZhaoPinActivity.class);
        // The region is set through the form's own picker; the filters below find the post only if
        // that region was sent.
        region(form, "河北省", "唐山市");
        View f = form.getWindow().getDecorView();
        String title = "招聘销售" + System.nanoTime();
        type(f, R.id.et_title, title);
        type(f, R.id.et_company, "恒通钢材");
        type(f, R.id.et_salary, "8000");
        type(f, R.id.et_address, "路北区");
        type(f, R.id.et_tel, "13800000002");
        type(f, R.id.et_des, "两年经验");
        publish(f, "发布成功");
        idleUntil(() -> list.getAdapter() != first); // the list reloads when a recruit is published
        // Province then city narrows the list to the region picked in the form, which is how the
        // sent region is checked.
        pick(view, R.id.ll_province, R.id.lv_area, "河北省", list);
        pick(view, R.id.ll_city, R.id.lv_area, "唐山市", list);
        assertTrue(texts(list).contains(title));
        tapRow(list, title);
        RecruitDetailActivity detail = next(main, RecruitDetailActivity.class);
        View d = detail.getWindow().getDecorView();
        assertEquals("恒通钢材", text(d, R.id.tv_company));
        assertEquals("8000", text(d, R.id.tv_wage));
        // The detail joins province, city and the typed address with two spaces between each.
        assertEquals("河北省  唐山市  路北区", text(d, R.id.tv_address));
        assertEquals("两年经验", text(d, R.id.tv_require));
        // Delete is shown here because the viewer is the poster.
        click(d, R.id.tv_delete);
        idleUntil(detail::isFinishing);
        // The list reloads after the delete without a manual pull.
        idleUntil(() -> !texts(list).contains(title));
    }

    @Test
    public void aFailedLoadMoreOrPullIsTriedAgainByTheNextOne() throws Exception {
        AlreadyMainActivity main = registerAndLogin(newPhone(), "123456");
        // Eleven posts in one city are one more than the first page shows, so exactly one
        // load-more has something to add.
        for (int i = 0; i < 11; i++) {
            call("api_recruit_add&plum_session_api=" + session(), "title", "山西招聘" + i, "mobile", "13800000002",
                    "address", "小店区", "company", "晋钢", "pro", "140000", "city", "140100");
        }
        RecruitFragMent fragment = tab(main, R.id.tab_news, RecruitFragMent.class);
        XListView list = (XListView) loaded(fragment.getView(), R.id.lv_recruit);
        // Picking the province starts the list again at the first page of that province's posts.
        pick(fragment.getView(), R.id.ll_province, R.id.lv_area, "山西省", list);
        // nothing listens on port 1, so the list's requests fail there as with no network
        String url = Constant.GETRECRUITlIST, down = "http://127.0.0.1:1/api.php?map=api_recruit_list";
        // The finally block restores the static URL so later tests are not left pointed at the
        // closed port.
        try {
            Constant.GETRECRUITlIST = down;
            // settled is called before the URL is restored, so the failed request is handled while
            // the address is still the closed one.
            list.mFooterView.performClick();
            settled(fragment);
            Constant.GETRECRUITlIST = url;
            // The retry must fetch the same second page: exactly 13 shows the eleventh post
            // arrived once, neither skipped nor duplicated.
            list.mFooterView.performClick();
            idleUntil(() -> texts(list).size() == 13);
            Constant.GETRECRUITlIST = down;
            pull(list);
            settled(fragment);
            Constant.GETRECRUITlIST = url;
            // The adapter left after the failed pull is kept so the next successful pull can be
            // recognised by a new one.
            Object failed = list.getAdapter();
            pull(list);
            idleUntil(() -> list.getAdapter() != failed);
        } finally {
            Constant.GETRECRUITlIST = url;
        }
        // A successful pull-down goes back to the first page, so the count returns to 12 instead
        // of keeping the 13 loaded before.
        assertEquals(12, texts(list).size());
    }

    @Test
    public void theRecruitScreenClearsTheCityPagesOnAndStaysTappableAfterFailures() throws Exception {
        registerAndLogin(newPhone(), "123456");
        for (int i = 0; i < 11; i++) {
            call("api_recruit_add&plum_session_api=" + session(), "title", "河南" + i, "address", "金水区", "mobile", "138",
                    "company", "中原钢贸", "pro", "410000", "city", "410100");
        }
        RecruitActivity recruit = launch(RecruitActivity.class);
        XListView list = (XListView) loaded(root(recruit), R.id.lv_recruit);
        // Picking a city and then another province checks the province pick clears the city: the
        // 12 entries after the refresh show the 河南 posts were not narrowed by 无锡.
        pick(root(recruit), R.id.ll_province, R.id.lv_area, "江苏省", list);
        pick(root(recruit), R.id.ll_city, R.id.lv_area, "无锡市", list);
        pick(root(recruit), R.id.ll_province, R.id.lv_area, "河南省", list);
        Object before = list.getAdapter();
        recruit.onRefresh(); // what pulling the list down does
        idleUntil(() -> list.getAdapter() != before);
        assertEquals(12, texts(list).size());
        String url = Constant.GETRECRUITlIST;
        Constant.GETRECRUITlIST = "http://127.0.0.1:1/api.php?map=api_recruit_list";
        // The failing load-more is followed by a working one, which must add the eleventh post and
        // not skip past it.
        list.mFooterView.performClick();
        settled(recruit);
        Constant.GETRECRUITlIST = url;
        list.mFooterView.performClick();
        idleUntil(() -> texts(list).size() == 13);
        // Picking the same province again starts paging over, so the next load-more gives 13 again
        // and does not ask for a third page.
        pick(root(recruit), R.id.ll_province, R.id.lv_area, "河南省", list);
        list.mFooterView.performClick();
        idleUntil(() -> texts(list).size() == 13);
        Constant.GETRECRUITlIST = "http://127.0.0.1:1/api.php?map=api_recruit_list";
        // A failed refresh must leave the shown rows in place, still opening their detail when
        // tapped.
        recruit.onRefresh();
        settled(recruit);
        Constant.GETRECRUITlIST = url;
        tapRow(list, "河南0");
        next(recruit, RecruitDetailActivity.class);
    }
}
