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

import com.quareto.oillv.fragment.NewsFragment;
import com.quareto.oillv.fragment.PriceFragment;
import com.quareto.oillv.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One test per job of the news area, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest extends NewsTestBase {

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
        assertEquals(Constant.INFORDETAIL + "&id=1", shadowOf((WebView) detail.findViewById(R.id.wv)).getLastLoadedUrl());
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
        pickInPopup(R.id.lv_province, 1);
        assertEquals("天津", text(root, R.id.space));
        idleUntil(() -> text(root, R.id.category).equals("建筑钢材"));
        waitRows(list, 3);
        assertEquals("2", new SPUtils(main).getCityId());
        assertEquals("建筑钢材", new SPUtils(main).getCategoryName());
        assertEquals("3640", text(row(list, 0), R.id.tv_price_price));
    }
}
