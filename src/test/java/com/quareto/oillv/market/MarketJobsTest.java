package com.quareto.oillv.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.BuyDetailActivity;
import com.quareto.oillv.activitys.PartyDetailActivity;
import com.quareto.oillv.activitys.PublicProviderNeedsActivity;
import com.quareto.oillv.activitys.PublishActivity;
import com.quareto.oillv.activitys.PublishZhaoPinActivity;
import com.quareto.oillv.activitys.RecruitDetailActivity;
import com.quareto.oillv.activitys.ZhaoPinActivity;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.demo.wheelview.WheelView;
import com.quareto.oillv.fragment.BuyFragment;
import com.quareto.oillv.fragment.PartyFragment;
import com.quareto.oillv.fragment.RecruitFragMent;
import com.quareto.oillv.fragment.ShopFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** One test per job of the market area, through the app's screens from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest extends MarketTestBase {

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void publishedSupplyIsListedWithItsRegion() {
        AlreadyMainActivity main = registerAndLogin(newPhone(), "123456");
        BuyFragment buy = tab(main, R.id.tab_news, BuyFragment.class);
        click(buy.getView(), R.id.tv_sub);
        PublicProviderNeedsActivity form = next(main, PublicProviderNeedsActivity.class);
        region(form, "江苏省", "无锡市");
        View f = form.getWindow().getDecorView();
        String title = "求购螺纹钢" + System.nanoTime();
        type(f, R.id.et_title, title);
        type(f, R.id.et_contact, "王经理");
        type(f, R.id.et_phone, "13800000001");
        click(f, R.id.btn_fabu);
        idleUntil(form::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        ListView list = buy.getView().findViewById(R.id.lv_buy);
        idleUntil(() -> texts(list).contains(title));
        View row = list.getAdapter().getView(texts(list).indexOf(title), null, list);
        assertTrue(text(row, R.id.tv_info).startsWith("江苏省 无锡市  王经理"));
    }

    @Test
    public void supplyListFiltersByProvinceThenCity() throws Exception {
        AlreadyMainActivity main = registerAndLogin(newPhone(), "123456");
        String wuxi = "无锡" + System.nanoTime(), suzhou = "苏州" + System.nanoTime(), tangshan = "唐山" + System.nanoTime();
        supply(wuxi, 320000, 320200);
        supply(suzhou, 320000, 320500);
        supply(tangshan, 130000, 130200);
        View buy = tab(main, R.id.tab_news, BuyFragment.class).getView();
        ListView list = buy.findViewById(R.id.lv_buy);
        pick(buy, R.id.ll_province, R.id.lv_area, "江苏省");
        idleUntil(() -> texts(list).contains(wuxi) && texts(list).contains(suzhou) && !texts(list).contains(tangshan));
        pick(buy, R.id.ll_city, R.id.lv_area, "苏州市");
        idleUntil(() -> texts(list).contains(suzhou) && !texts(list).contains(wuxi));
        assertEquals("江苏省", text(buy, R.id.tv_province));
        assertEquals("苏州市", text(buy, R.id.tv_city));
    }

    /** opens the supply post with the title from the list and gives its detail screen */
    static BuyDetailActivity openSupply(AlreadyMainActivity main, BuyFragment buy, String title) {
        ListView list = buy.getView().findViewById(R.id.lv_buy);
        idleUntil(() -> texts(list).contains(title));
        tapRow(list, title);
        return next(main, BuyDetailActivity.class);
    }

    @Test
    public void ownSupplyShowsItsDetailAndIsDeleted() throws Exception {
        AlreadyMainActivity main = registerAndLogin(newPhone(), "123456");
        String title = "求购热卷" + System.nanoTime();
        supply(title, 320000, 320200);
        BuyFragment buy = tab(main, R.id.tab_news, BuyFragment.class);
        BuyDetailActivity detail = openSupply(main, buy, title);
        View d = detail.getWindow().getDecorView();
        assertEquals(title, text(d, R.id.tv_buy));
        assertEquals("江苏省  无锡市", text(d, R.id.tv_address));
        assertEquals("王经理", text(d, R.id.tv_name));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_delete).getVisibility());
        click(d, R.id.tv_delete);
        idleUntil(detail::isFinishing);
        ListView list = buy.getView().findViewById(R.id.lv_buy);
        idleUntil(() -> !texts(list).contains(title));
        assertFalse(call("api_supply_list", "province", "320000", "city", "320200").toString().contains(title));
    }

    @Test
    public void callingThePosterDialsTheNumberAfterConfirming() throws Exception {
        AlreadyMainActivity main = registerAndLogin(newPhone(), "123456");
        String title = "求购线材" + System.nanoTime();
        supply(title, 320000, 320200);
        BuyDetailActivity detail = openSupply(main, tab(main, R.id.tab_news, BuyFragment.class), title);
        click(detail.getWindow().getDecorView(), R.id.tv_phone);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("亲！您确定要拨打电话13800000000吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000000", call.getDataString());
    }

    @Test
    public void publishedRecruitIsListedFilteredOpenedAndDeleted() {
        AlreadyMainActivity main = registerAndLogin(newPhone(), "123456");
        RecruitFragMent recruit = tab(main, R.id.tab_news, RecruitFragMent.class);
        click(recruit.getView(), R.id.ll_sub);
        PublishZhaoPinActivity form = next(main, PublishZhaoPinActivity.class);
        region(form, "河北省", "唐山市");
        View f = form.getWindow().getDecorView();
        String title = "招聘销售" + System.nanoTime();
        type(f, R.id.et_title, title);
        type(f, R.id.et_company, "恒通钢材");
        type(f, R.id.et_salary, "8000");
        type(f, R.id.et_address, "路北区");
        type(f, R.id.et_tel, "13800000002");
        type(f, R.id.et_des, "两年经验");
        click(f, R.id.btn_fabu);
        idleUntil(form::isFinishing);
        View view = recruit.getView();
        ListView list = view.findViewById(R.id.lv_recruit);
        pick(view, R.id.ll_province, R.id.lv_area, "河北省");
        pick(view, R.id.ll_city, R.id.lv_area, "唐山市");
        idleUntil(() -> texts(list).contains(title));
        tapRow(list, title);
        RecruitDetailActivity detail = next(main, RecruitDetailActivity.class);
        View d = detail.getWindow().getDecorView();
        assertEquals("恒通钢材", text(d, R.id.tv_company));
        assertEquals("8000", text(d, R.id.tv_wage));
        assertEquals("河北省  唐山市  路北区", text(d, R.id.tv_address));
        click(d, R.id.tv_delete);
        idleUntil(detail::isFinishing);
        idleUntil(() -> !texts(list).contains(title));
    }

    @Test
    public void eventIsPublishedWithThePickedTimeAndDeleted() {
        AlreadyMainActivity main = registerAndLogin(newPhone(), "123456");
        PartyFragment party = tab(main, R.id.tab_party, PartyFragment.class);
        click(party.getView(), R.id.rl_submit);
        PublishActivity form = next(main, PublishActivity.class);
        View f = form.getWindow().getDecorView();
        click(f, R.id.et_time);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup wheels = (ViewGroup) shadowOf(dialog).getView();
        WheelView hour = (WheelView) wheels.getChildAt(3), minute = (WheelView) wheels.getChildAt(4);
        hour.setCurrentItem(9);
        int before = minute.getCurrentItem();
        minute.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 300, 0));
        minute.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 50, 0));
        assertTrue(minute.getCurrentItem() > before || before == 59);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String time = text(f, R.id.et_time);
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d 09:" + String.format("%02d", minute.getCurrentItem())));
        String title = "钢材论坛" + System.nanoTime();
        type(f, R.id.et_title, title);
        type(f, R.id.et_address, "会展中心");
        type(f, R.id.et_phone, "13800000003");
        type(f, R.id.et_who, "钢材协会");
        click(f, R.id.btn_fabu);
        idleUntil(form::isFinishing);
        ListView list = party.getView().findViewById(R.id.lv_party);
        idleUntil(() -> texts(list).contains(title));
        tapRow(list, title);
        PartyDetailActivity detail = next(main, PartyDetailActivity.class);
        View d = detail.getWindow().getDecorView();
        assertEquals("钢材协会", text(d, R.id.tv_host));
        assertEquals(time, text(d, R.id.tv_hostdata));
        click(d, R.id.tv_delete);
        idleUntil(detail::isFinishing);
        idleUntil(() -> !texts(list).contains(title));
    }

    @Test
    public void spotGoodsNarrowByCategoryMillAndPlace() {
        AlreadyMainActivity main = registerAndLogin(newPhone(), "123456");
        View shop = tab(main, R.id.tab_shop, ShopFrag.class).getView();
        ListView list = shop.findViewById(R.id.lv_spot);
        idleUntil(() -> text(shop, R.id.tv_category).equals("螺纹钢") && texts(list).size() == 8);
        pick(shop, R.id.ll_category, R.id.lv_area, "螺纹钢");
        idleUntil(() -> texts(list).equals(Arrays.asList(null, "锡城钢材贸易", "苏州鑫达物资", "唐山恒通钢材", null)));
        pick(shop, R.id.ll_factory, R.id.pop_listview_left, "江苏省");
        idleUntil(() -> texts((ListView) app().getLatestPopupWindow().getContentView().findViewById(R.id.pop_listview_right)).contains("江南钢厂"));
        tapRow((ListView) app().getLatestPopupWindow().getContentView().findViewById(R.id.pop_listview_right), "江南钢厂");
        idleUntil(() -> texts(list).equals(Arrays.asList(null, "锡城钢材贸易", "苏州鑫达物资", null)));
        pick(shop, R.id.ll_place, R.id.pop_listview_left, "江苏省");
        tapRow((ListView) app().getLatestPopupWindow().getContentView().findViewById(R.id.pop_listview_right), "苏州市");
        idleUntil(() -> texts(list).equals(Arrays.asList(null, "苏州鑫达物资", null)));
        assertEquals("江南钢厂", text(shop, R.id.tv_factory));
        assertEquals("江苏省苏州市", text(shop, R.id.tv_place));
    }

    @Test
    public void myItemsPagesShowWhatTheUserPublished() throws Exception {
        registerAndLogin(newPhone(), "123456");
        String others = "别人的求购" + System.nanoTime(), mine = "我的求购" + System.nanoTime();
        supply(others, 320000, 320200);
        AlreadyMainActivity main = registerAndLogin(newPhone(), "123456");
        supply(mine, 320000, 320200);
        tab(main, R.id.tab_me, android.support.v4.app.Fragment.class);
        click(main.getWindow().getDecorView(), R.id.rl_needs);
        ZhaoPinActivity page = next(main, ZhaoPinActivity.class);
        View p = page.getWindow().getDecorView();
        assertEquals("发布供需", text(p, R.id.top_title));
        String url = shadowOf((WebView) p.findViewById(R.id.zhaopinWebView)).getLastLoadedUrl();
        assertEquals(Constant.PUBLICNEEDS + session(), url);
        String html = fetch(url);
        assertTrue(html.contains(mine) && html.contains("href=\"tel:13800000000\""));
        assertFalse(html.contains(others));
        click(p, R.id.btn_zhaopin);
        next(page, PublicProviderNeedsActivity.class);
        click(main.getWindow().getDecorView(), R.id.rl_activity);
        page = next(main, ZhaoPinActivity.class);
        assertEquals("活动", text(page.getWindow().getDecorView(), R.id.top_title));
        click(page.getWindow().getDecorView(), R.id.btn_zhaopin);
        next(page, PublishActivity.class);
    }
}
