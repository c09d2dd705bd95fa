/*
 * Checks the main screen's event tab and the standalone event screen against the replacement
 * server. Setup data are posted straight to the server's maps with the logged-in session. The
 * screens are then driven by taps, raw touch events and direct onRefresh calls, and idleUntil
 * waits let the network answers land before each assertion. Two tests point Constant.GETPARTYLIST
 * at a failing address for one refresh and then restore it. This shows how the list behaves after
 * an error answer or a failed connection.
 */
package com.quareto.oillv.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.PartyActivity;
import com.quareto.oillv.activitys.PartyDetailActivity;
import com.quareto.oillv.activitys.PublishActivity;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.demo.wheelview.WheelView;
import com.quareto.oillv.fragment.PartyFragment;
import com.quareto.oillv.views.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Events on the main screen's event tab: publish with the date-time wheels, detail and delete. */
@RunWith(RobolectricTestRunner.class)
public class EventTest extends MarketTestBase {

    @Test
    public void eventIsPublishedWithThePickedTimeOpenedAndDeleted() throws Exception {
        AlreadyMainActivity main = registerAndLogin(newPhone(), "123456");
        // The company and category set on the profile here are what the event detail must later
        // show in tv_company and tv_category.
        call("api_member_modify&plum_session_api=" + session(), "company", "宏达钢贸"); // as the profile screens do
        call("api_member_modify&plum_session_api=" + session(), "cate", "2");
        PartyFragment party = tab(main, R.id.tab_party, PartyFragment.class);
        click(party.getView(), R.id.rl_submit);
        PublishActivity form = next(main, PublishActivity.class);
        View f = form.getWindow().getDecorView();
        click(f, R.id.et_time);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup wheels = (ViewGroup) shadowOf(dialog).getView();
        // The test expects the dialog's fourth and fifth children to be the hour and minute
        // wheels; setting hour item 9 is what gives "09:" in the time checked below.
        WheelView hour = (WheelView) wheels.getChildAt(3), minute = (WheelView) wheels.getChildAt(4);
        hour.setCurrentItem(9);
        int before = minute.getCurrentItem();
        // Dragging up from y 300 to 50 should move the minute wheel forward, unless it already
        // stood at 59.
        minute.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 300, 0));
        minute.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 50, 0));
        assertTrue(minute.getCurrentItem() > before || before == 59);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !text(f, R.id.et_time).isEmpty());
        String time = text(f, R.id.et_time);
        // Expects the date followed by 09 and the minute wheel's item zero-padded; item 7 gives
        // "09:07".
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d 09:" + String.format("%02d", minute.getCurrentItem())));
        // The nanoTime suffix keeps the title apart from events other runs published to the same
        // server.
        String title = "钢材论坛" + System.nanoTime();
        type(f, R.id.et_title, title);
        type(f, R.id.et_address, "会展中心");
        type(f, R.id.et_phone, "13800000003");
        type(f, R.id.et_who, "钢材协会");
        publish(f, "发布成功");
        ListView list = party.getView().findViewById(R.id.lv_party);
        idleUntil(() -> texts(list).contains(title));
        tapRow(list, title);
        PartyDetailActivity detail = next(main, PartyDetailActivity.class);
        View d = detail.getWindow().getDecorView();
        assertEquals("钢材协会", text(d, R.id.tv_host));
        assertEquals(time, text(d, R.id.tv_hostdata));
        assertEquals("钢材贸易", text(d, R.id.tv_category));
        assertEquals("宏达钢贸", text(d, R.id.tv_company));
        // Deleting must finish the detail screen and remove the title from the tab's list.
        click(d, R.id.tv_delete);
        idleUntil(detail::isFinishing);
        idleUntil(() -> !texts(list).contains(title));
    }

    @Test
    public void rowsLeftFromAReloadThatGotAnErrorAnswerOpenNothingUntilTheNextGoodOne() throws Exception {
        AlreadyMainActivity main = registerAndLogin(newPhone(), "123456");
        String title = "钢材年会" + System.nanoTime();
        // The event is created on the server before the tab opens, so it is part of the first
        // page.
        call("api_activity_add&plum_session_api=" + session(), "title", title, "address", "会展中心",
                "mobile", "13800000003", "company", "钢材协会", "date", "2030-01-01 09:00");
        PartyFragment party = tab(main, R.id.tab_party, PartyFragment.class);
        ListView list = loaded(party.getView(), R.id.lv_party);
        String url = Constant.GETPARTYLIST;
        // finally puts the real list map back even if the wait fails, so later tests still load
        // events.
        try {
            Constant.GETPARTYLIST = Constant.BASEURL + "/api.php?map=api_activity_gone"; // answered with ec 404
            party.onRefresh();
            settled(party);
        } finally {
            Constant.GETPARTYLIST = url;
        }
        // A row left over from before the error answer must open nothing.
        tapRow(list, title);
        assertNull(shadowOf(main).getNextStartedActivity());
        // A good refresh installs a new adapter, so waiting for a different adapter means the
        // reload has arrived, and the row opens the detail again.
        Object before = list.getAdapter();
        party.onRefresh();
        idleUntil(() -> list.getAdapter() != before);
        tapRow(list, title);
        next(main, PartyDetailActivity.class);
    }

    @Test
    public void theEventScreenClearsTheCityKeepsItsListAfterAFailedRefreshAndUnregisters() throws Exception {
        registerAndLogin(newPhone(), "123456");
        // Eleven events in one province and city, enough to need the footer's load-more below.
        for (int i = 0; i < 11; i++) {
            call("api_activity_add&plum_session_api=" + session(), "title", "安徽" + i, "address", "会展中心", "mobile", "138",
                    "company", "协会", "pro", "340000", "city", "340100");
        }
        ActivityController<PartyActivity> screen = Robolectric.buildActivity(PartyActivity.class).setup();
        PartyActivity party = screen.get();
        XListView list = (XListView) loaded(root(party), R.id.lv_party);
        // A city is picked under one province, then the province changes; the city label must fall
        // back to "城市".
        pick(root(party), R.id.ll_province, R.id.lv_area, "江苏省", list);
        pick(root(party), R.id.ll_city, R.id.lv_area, "无锡市", list);
        pick(root(party), R.id.ll_province, R.id.lv_area, "安徽省", list);
        assertEquals("城市", text(party, R.id.tv_city));
        String url = Constant.GETPARTYLIST;
        // Nothing listens on port 1 of the loopback address, so this refresh fails to connect.
        Constant.GETPARTYLIST = "http://127.0.0.1:1/api.php?map=api_activity_list";
        party.onRefresh(); // what pulling the list down does
        settled(party);
        Constant.GETPARTYLIST = url;
        // The list, kept after the failed refresh, loads more through its footer. texts() reports
        // the header and footer as null, so 13 is the eleven events plus those two.
        list.mFooterView.performClick();
        idleUntil(() -> texts(list).size() == 13);
        // Destroying the screen must leave no RecruitBroderCastRecever registered.
        screen.destroy();
        assertTrue(app().getRegisteredReceivers().stream()
                .noneMatch(r -> r.getBroadcastReceiver() instanceof PartyActivity.RecruitBroderCastRecever));
    }
}
