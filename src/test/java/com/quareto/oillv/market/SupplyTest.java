/*
 * Covers supply and demand posts in the news tab's BuyFragment and in the standalone BuyActivity.
 * Most posts are seeded straight through the server with supply(), while the first test publishes
 * through the form. openSupply pulls the fragment's list down so posts made after it opened are
 * shown, then taps the post's row to reach the detail screen. Other tests check filtering,
 * deletion, the call dialog and paging of eleven seeded posts. Failed loads are made by pointing
 * Constant.GETBUYLIST at a closed port, and the list must stay usable after them. Ownership is
 * checked on the client, which hides delete, and on the server, which refuses with error codes.
 */
package com.quareto.oillv.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.BuyActivity;
import com.quareto.oillv.activitys.BuyDetailActivity;
import com.quareto.oillv.activitys.PublicProviderNeedsActivity;
import com.quareto.oillv.beans.BuyItemBean;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.fragment.BuyFragment;
import com.quareto.oillv.views.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Supply and demand on the news tab's second page: publish, filters, detail, delete, call; paging and ownership rules. */
@RunWith(RobolectricTestRunner.class)
public class SupplyTest extends MarketTestBase {

    /** opens the supply post with the title from the list and gives its detail screen */
    static BuyDetailActivity openSupply(AlreadyMainActivity main, BuyFragment buy, String title) {
        // The adapter present once the list has loaded is kept so the refresh can be told apart by
        // a new adapter.
        ListView list = loaded(buy.getView(), R.id.lv_buy);
        Object before = list.getAdapter();
        buy.onRefresh(); // what pulling the list down does: it shows what came since it opened
        idleUntil(() -> list.getAdapter() != before);
        tapRow(list, title);
        // next takes the activity started on main, so this helper needs a fragment hosted in that
        // main activity.
        return next(main, BuyDetailActivity.class);
    }

    @Test
    public void publishedSupplyIsListedWithItsRegion() {
        AlreadyMainActivity main = registerAndLogin(newPhone(), "123456");
        BuyFragment buy = tab(main, R.id.tab_news, BuyFragment.class);
        click(buy.getView(), R.id.tv_sub);
        PublicProviderNeedsActivity form = next(main, PublicProviderNeedsActivity.class);
        // The region comes from the form's picker and reappears below in the row's info line.
        region(form, "江苏省", "无锡市");
        View f = form.getWindow().getDecorView();
        String title = "求购螺纹钢" + System.nanoTime();
        type(f, R.id.et_title, title);
        type(f, R.id.et_contact, "王经理");
        type(f, R.id.et_phone, "13800000001");
        publish(f, "发布成功");
        // A successful publish closes the form.
        assertTrue(form.isFinishing());
        ListView list = buy.getView().findViewById(R.id.lv_buy);
        // The fragment's list shows the new post without a pull, so the test only waits for the
        // title.
        idleUntil(() -> texts(list).contains(title));
        // The row view is built again from the adapter at the title's index in texts, to read its
        // info line.
        View row = list.getAdapter().getView(texts(list).indexOf(title), null, list);
        // The info line joins province and city with one space, then the contact after two.
        assertEquals("江苏省 无锡市  王经理", text(row, R.id.tv_info));
    }

    @Test
    public void listNarrowsByProvinceThenCity() throws Exception {
        AlreadyMainActivity main = registerAndLogin(newPhone(), "123456");
        // Two posts share a province but not a city, and the third is in another province, so each
        // filter step has something to keep and something to drop.
        String wuxi = "无锡" + System.nanoTime(), suzhou = "苏州" + System.nanoTime(), tangshan = "唐山" + System.nanoTime();
        supply(wuxi, 320000, 320200);
        supply(suzhou, 320000, 320500);
        supply(tangshan, 130000, 130200);
        BuyFragment fragment = tab(main, R.id.tab_news, BuyFragment.class);
        View buy = fragment.getView();
        ListView list = loaded(buy, R.id.lv_buy);
        pick(buy, R.id.ll_province, R.id.lv_area, "江苏省", list);
        assertTrue(texts(list).contains(wuxi) && texts(list).contains(suzhou) && !texts(list).contains(tangshan));
        pick(buy, R.id.ll_city, R.id.lv_area, "苏州市", list);
        assertTrue(texts(list).contains(suzhou) && !texts(list).contains(wuxi));
        // The city label shows the picked city.
        assertEquals("苏州市", text(buy, R.id.tv_city));
        // a second province picked before the first one's rows have come shows its own rows only
        click(buy, R.id.ll_province);
        ListView provinces = (ListView) app().getLatestPopupWindow().getContentView().findViewById(R.id.lv_area);
        provinces.performItemClick(null, texts(provinces).indexOf("江苏省"), 0);
        provinces.performItemClick(null, texts(provinces).indexOf("河北省"), 0);
        settled(fragment);
        assertTrue(texts(list).contains(tangshan) && !texts(list).contains(wuxi));
    }

    @Test
    public void ownSupplyShowsItsDetailAndIsDeleted() throws Exception {
        AlreadyMainActivity main = registerAndLogin(newPhone(), "123456");
        // Company and category are set on the poster's profile before posting, and the detail
        // shows them below; cate 2 appears as 钢材贸易.
        call("api_member_modify&plum_session_api=" + session(), "company", "宏达钢贸"); // as the profile screens do
        call("api_member_modify&plum_session_api=" + session(), "cate", "2");
        String title = "求购热卷" + System.nanoTime();
        supply(title, 320000, 320200);
        BuyFragment buy = tab(main, R.id.tab_news, BuyFragment.class);
        BuyDetailActivity detail = openSupply(main, buy, title);
        View d = detail.getWindow().getDecorView();
        assertEquals(title, text(d, R.id.tv_buy));
        // Province and city are joined with two spaces on the detail.
        assertEquals("江苏省  无锡市", text(d, R.id.tv_address));
        assertEquals("王经理", text(d, R.id.tv_name));
        assertEquals("钢材贸易", text(d, R.id.tv_category));
        assertEquals("宏达钢贸", text(d, R.id.tv_company));
        // Delete is visible because the viewer is the poster.
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_delete).getVisibility());
        click(d, R.id.tv_delete);
        idleUntil(detail::isFinishing);
        ListView list = buy.getView().findViewById(R.id.lv_buy);
        idleUntil(() -> !texts(list).contains(title));
        // The post is also checked on the server under the codes it was posted with, so the delete
        // is more than a local removal.
        assertFalse(call("api_supply_list", "province", "320000", "city", "320200").toString().contains(title));
    }

    @Test
    public void callingThePosterDialsTheNumberAfterConfirming() throws Exception {
        AlreadyMainActivity main = registerAndLogin(newPhone(), "123456");
        String title = "求购线材" + System.nanoTime();
        supply(title, 320000, 320200);
        BuyDetailActivity detail = openSupply(main, tab(main, R.id.tab_news, BuyFragment.class), title);
        click(detail.getWindow().getDecorView(), R.id.tv_phone);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Tapping the phone asks first; the message carries the number the seeded post holds.
        assertEquals("亲！您确定要拨打电话13800000000吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The call intent is waited for rather than taken at once after confirming.
        idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent call = shadowOf(detail).getNextStartedActivity();
        // ACTION_CALL dials directly instead of opening the dialer with the number.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000000", call.getDataString());
    }

    @Test
    public void pagingEndsWithAToastAndAPickStartsAgainAtTheFirstPage() throws Exception {
        AlreadyMainActivity main = registerAndLogin(newPhone(), "123456");
        for (int i = 0; i < 11; i++) {
            supply("山西" + i, 140000, 140100);
        }
        View buy = tab(main, R.id.tab_news, BuyFragment.class).getView();
        XListView list = (XListView) loaded(buy, R.id.lv_buy);
        // The loop runs twice: picking the same province again must reset paging, so the load-more
        // gives 13 again and does not ask for a later page.
        for (int round = 0; round < 2; round++) {
            pick(buy, R.id.ll_province, R.id.lv_area, "山西省", list);
            assertEquals(12, texts(list).size());
            list.mFooterView.performClick();
            idleUntil(() -> texts(list).size() == 13);
        }
        // After the eleventh post nothing is left, so the list reports it with a toast instead of
        // adding rows.
        list.mFooterView.performClick();
        assertEquals("没有更多求购信息了！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewProvinceClearsTheCityAndAnEmptyPageSaysSo() throws Exception {
        AlreadyMainActivity main = registerAndLogin(newPhone(), "123456");
        String wuxi = "无锡" + System.nanoTime(), tangshan = "唐山" + System.nanoTime();
        supply(wuxi, 320000, 320200);
        supply(tangshan, 130000, 130200);
        BuyFragment fragment = tab(main, R.id.tab_news, BuyFragment.class);
        View buy = fragment.getView();
        ListView list = loaded(buy, R.id.lv_buy);
        pick(buy, R.id.ll_province, R.id.lv_area, "江苏省", list);
        // The city picked under one province is cleared by the next province pick, so the label
        // falls back to its placeholder.
        pick(buy, R.id.ll_city, R.id.lv_area, "无锡市", list);
        pick(buy, R.id.ll_province, R.id.lv_area, "河北省", list);
        assertEquals("城市", text(buy, R.id.tv_city));
        Object before = list.getAdapter();
        fragment.onRefresh(); // what pulling the list down does
        idleUntil(() -> list.getAdapter() != before);
        assertTrue(texts(list).contains(tangshan));
        // None of these posts are in this province, so the empty page hides the list and shows the
        // no-message view.
        pick(buy, R.id.ll_province, R.id.lv_area, "西藏自治区", list);
        assertEquals(View.VISIBLE, buy.findViewById(R.id.no_message).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void theSupplyScreenClearsTheCityAndPagesOnAfterAFailedPage() throws Exception {
        registerAndLogin(newPhone(), "123456");
        for (int i = 0; i < 11; i++) {
            supply("山东" + i, 370000, 370100);
        }
        BuyActivity buy = launch(BuyActivity.class);
        XListView list = (XListView) loaded(root(buy), R.id.lv_buy);
        pick(root(buy), R.id.ll_province, R.id.lv_area, "江苏省", list);
        pick(root(buy), R.id.ll_city, R.id.lv_area, "无锡市", list);
        pick(root(buy), R.id.ll_province, R.id.lv_area, "山东省", list);
        Object before = list.getAdapter();
        buy.onRefresh(); // what pulling the list down does
        idleUntil(() -> list.getAdapter() != before);
        assertEquals(12, texts(list).size());
        String url = Constant.GETBUYLIST;
        Constant.GETBUYLIST = "http://127.0.0.1:1/api.php?map=api_supply_list";
        // This load-more fails; the one after it must fetch that same page and reach 13.
        list.mFooterView.performClick();
        settled(buy);
        Constant.GETBUYLIST = url;
        list.mFooterView.performClick();
        idleUntil(() -> texts(list).size() == 13);
        // Picking the same province again starts over at the first page, so the following
        // load-more reaches 13 once more.
        pick(root(buy), R.id.ll_province, R.id.lv_area, "山东省", list);
        list.mFooterView.performClick();
        idleUntil(() -> texts(list).size() == 13);
    }

    @Test
    public void aFailedRefreshKeepsTheShownRowsTappable() throws Exception {
        registerAndLogin(newPhone(), "123456");
        String title = "浙江" + System.nanoTime();
        supply(title, 330000, 330100);
        BuyActivity buy = launch(BuyActivity.class);
        ListView list = loaded(root(buy), R.id.lv_buy);
        pick(root(buy), R.id.ll_province, R.id.lv_area, "浙江省", list);
        String url = Constant.GETBUYLIST;
        // Two failures are tried: nothing listens on port 1, and the second reaches the real
        // server under another map name.
        for (String failing : new String[]{"http://127.0.0.1:1/api.php?map=api_supply_list", Constant.BASEURL + "/api.php?map=api_none"}) {
            Constant.GETBUYLIST = failing;
            buy.onRefresh();
            settled(buy);
            // The URL is restored before tapping, and the row tapped is the one shown before the
            // failed refresh.
            Constant.GETBUYLIST = url;
            tapRow(list, title);
            BuyDetailActivity detail = next(buy, BuyDetailActivity.class);
            // The detail receives the tapped row's bean through the intent, so its title shows the
            // tap still hit the right post.
            assertEquals(title, ((BuyItemBean) detail.getIntent().getSerializableExtra("itembean")).getTitle());
        }
    }

    @Test
    public void onlyThePosterMayDelete() throws Exception {
        registerAndLogin(newPhone(), "123456");
        String title = "别人的求购" + System.nanoTime();
        supply(title, 320000, 320200);
        // A second user logs in, so the post above belongs to someone else.
        AlreadyMainActivity main = registerAndLogin(newPhone(), "123456");
        BuyDetailActivity detail = openSupply(main, tab(main, R.id.tab_news, BuyFragment.class), title);
        // Delete is hidden from anyone but the poster.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_delete).getVisibility());
        int id = ((BuyItemBean) detail.getIntent().getSerializableExtra("itembean")).getId();
        // Asked directly with this user's session, the server refuses with ec 400 and its
        // ownership message.
        JSONObject answer = call("api_supply_delete&plum_session_api=" + session() + "&id=" + id);
        assertEquals(400, answer.getInt("ec"));
        assertEquals("只能删除自己发布的信息", answer.getString("em"));
        // With no session at all the code is 408, not the ownership refusal's 400.
        assertEquals(408, call("api_supply_delete&id=" + id).getInt("ec"));
        // Both refused deletes leave the post on the server.
        assertTrue(call("api_supply_list", "province", "320000").toString().contains(title));
    }
}
