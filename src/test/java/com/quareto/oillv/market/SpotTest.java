package com.quareto.oillv.market;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.SpotActivity;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.fragment.ShopFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Spot goods on the main screen's shop tab, narrowed by category, steel mill and place. */
@RunWith(RobolectricTestRunner.class)
public class SpotTest extends MarketTestBase {

    static ListView popupList(int id) {
        return (ListView) app().getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void spotGoodsNarrowByCategoryMillAndPlace() {
        AlreadyMainActivity main = registerAndLogin(newPhone(), "123456");
        ShopFrag frag = tab(main, R.id.tab_shop, ShopFrag.class);
        View shop = frag.getView();
        ListView list = shop.findViewById(R.id.lv_spot);
        TextView category = shop.findViewById(R.id.tv_category);
        // the first category becomes the label, and the list first shown is narrowed by it
        idleUntil(() -> category.getText().toString().equals("螺纹钢") && list.getAdapter() != null);
        assertEquals(Arrays.asList(null, "锡城钢材贸易", "苏州鑫达物资", "唐山恒通钢材", null), texts(list));
        pick(shop, R.id.ll_category, R.id.lv_area, "热轧板卷");
        idleUntil(() -> texts(list).equals(Arrays.asList(null, "上海宝联钢贸", "唐山恒通钢材", null)));
        pick(shop, R.id.ll_category, R.id.lv_area, "螺纹钢");
        idleUntil(() -> texts(list).equals(Arrays.asList(null, "锡城钢材贸易", "苏州鑫达物资", "唐山恒通钢材", null)));
        pick(shop, R.id.ll_factory, R.id.pop_listview_left, "江苏省");
        idleUntil(() -> texts(popupList(R.id.pop_listview_right)).equals(Arrays.asList("江南钢厂")));
        // a mill shown is picked even while another province's mills are being asked
        ListView provinces = popupList(R.id.pop_listview_left);
        provinces.performItemClick(null, texts(provinces).indexOf("河北省"), 0);
        tapRow(popupList(R.id.pop_listview_right), "江南钢厂");
        idleUntil(() -> texts(list).equals(Arrays.asList(null, "锡城钢材贸易", "苏州鑫达物资", null)));
        pick(shop, R.id.ll_place, R.id.pop_listview_left, "江苏省");
        tapRow(popupList(R.id.pop_listview_right), "苏州市");
        idleUntil(() -> texts(list).equals(Arrays.asList(null, "苏州鑫达物资", null)));
        assertEquals("江南钢厂", ((TextView) shop.findViewById(R.id.tv_factory)).getText().toString());
        assertEquals("江苏省苏州市", ((TextView) shop.findViewById(R.id.tv_place)).getText().toString());
        // a province only looked at in the place popup leaves the list's place as it was
        pick(shop, R.id.ll_place, R.id.pop_listview_left, "河北省");
        app().getLatestPopupWindow().dismiss();
        Object placed = list.getAdapter();
        frag.onRefresh(); // what pulling the list down does
        idleUntil(() -> list.getAdapter() != placed);
        assertEquals(Arrays.asList(null, "苏州鑫达物资", null), texts(list));
        // a new log-in's screen starts from its labels, not from the last screen's filters
        ShopFrag again = tab(registerAndLogin(newPhone(), "123456"), R.id.tab_shop, ShopFrag.class);
        ListView fresh = loaded(again.getView(), R.id.lv_spot);
        Object first = fresh.getAdapter();
        again.onRefresh(); // what pulling the list down does
        idleUntil(() -> fresh.getAdapter() != first);
        assertEquals(Arrays.asList(null, "锡城钢材贸易", "苏州鑫达物资", "唐山恒通钢材", null), texts(fresh));
    }

    @Test
    public void aFailedPullIsPulledAgainAndAFailureAfterTheTabHasGoneIsDropped() {
        AlreadyMainActivity main = registerAndLogin(newPhone(), "123456");
        ShopFrag shop = tab(main, R.id.tab_shop, ShopFrag.class);
        ListView list = loaded(shop.getView(), R.id.lv_spot);
        // nothing listens on port 1, so the list's requests fail there as with no network
        String url = Constant.SPOTLIST, down = "http://127.0.0.1:1/api.php?map=api_spot_list";
        try {
            Constant.SPOTLIST = down;
            pull(list);
            settled(shop);
            Constant.SPOTLIST = url;
            Object failed = list.getAdapter();
            pull(list);
            idleUntil(() -> list.getAdapter() != failed);
            // a list asked just before the tab goes fails after it has gone
            Constant.SPOTLIST = down;
            shop.onRefresh();
            main.getSupportFragmentManager().beginTransaction().remove(shop).commitNow();
            settled(shop);
        } finally {
            Constant.SPOTLIST = url;
        }
    }

    @Test
    public void theSpotScreenKeepsItsShownMillsAndItsOwnFilters() {
        registerAndLogin(newPhone(), "123456");
        SpotActivity spot = launch(SpotActivity.class);
        ListView list = spot.findViewById(R.id.lv_spot);
        idleUntil(() -> text(spot, R.id.tv_category).equals("螺纹钢") && list.getAdapter() != null);
        settled(spot);
        assertEquals(Arrays.asList(null, "锡城钢材贸易", "苏州鑫达物资", "唐山恒通钢材", null), texts(list));
        pick(root(spot), R.id.ll_factory, R.id.pop_listview_left, "江苏省");
        idleUntil(() -> texts(popupList(R.id.pop_listview_right)).equals(Arrays.asList("江南钢厂")));
        String url = Constant.GETFACTORYLIST;
        Constant.GETFACTORYLIST = "http://127.0.0.1:1/api.php?map=api_spot_steel";
        tapRow(popupList(R.id.pop_listview_left), "河北省"); // its mills fail to come
        settled(spot);
        Constant.GETFACTORYLIST = url;
        tapRow(popupList(R.id.pop_listview_right), "江南钢厂");
        idleUntil(() -> texts(list).equals(Arrays.asList(null, "锡城钢材贸易", "苏州鑫达物资", null)));
        pick(root(spot), R.id.ll_place, R.id.pop_listview_left, "江苏省");
        tapRow(popupList(R.id.pop_listview_right), "苏州市");
        idleUntil(() -> texts(list).equals(Arrays.asList(null, "苏州鑫达物资", null)));
        // a screen opened again starts from its labels, not from the last screen's filters
        SpotActivity again = launch(SpotActivity.class);
        ListView fresh = loaded(root(again), R.id.lv_spot);
        settled(again);
        Object first = fresh.getAdapter();
        again.onRefresh(); // what pulling the list down does
        idleUntil(() -> fresh.getAdapter() != first);
        assertEquals(Arrays.asList(null, "锡城钢材贸易", "苏州鑫达物资", "唐山恒通钢材", null), texts(fresh));
    }
}
