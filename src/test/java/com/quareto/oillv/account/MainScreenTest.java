/*
 * Checks that a freshly registered and logged-in user reaches the main screen with the profile
 * stored locally, the chat client connected under the profile's id and OtherLoginService started.
 * It then taps the six tabs in order and expects the fragment tagged "tab" plus the tab's index to
 * be of the matching class and visible. Finally a second main screen is built, moved to the last
 * tab, recreated and moved again, and exactly one fragment may be visible afterwards.
 */
package com.quareto.oillv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.quareto.oillv.AppTestBase;
import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.beans.PersonBean;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.fragment.AddressAndInfoFrag;
import com.quareto.oillv.fragment.MeFrag;
import com.quareto.oillv.fragment.NewsFrag;
import com.quareto.oillv.fragment.PartyFragment;
import com.quareto.oillv.fragment.PriceFragment;
import com.quareto.oillv.fragment.ShopFrag;
import com.quareto.oillv.service.OtherLoginService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.rong.imlib.RongIMClient;

/** The main screen loads the profile, connects to the chat server, watches for logins elsewhere, switches tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    @Test
    public void mainScreenLoadsProfileAndConnectsChat() {
        AlreadyMainActivity main = registerAndLogin("13800000041", "secret1");
        PersonBean me = new PersonDBManager(main).findPerson();
        // The default nickname follows the phone number: for 13800000041 the expected name ends in
        // 0041, the number's last four digits.
        assertEquals("用户0041", me.getNickname());
        // The chat client's current user id must be the local profile id turned into a string.
        assertEquals(String.valueOf(me.getId()), RongIMClient.getInstance().getCurrentUserId());
        // getNextStartedService takes the oldest recorded service start, so the first service
        // started since login must be the other-login watcher.
        assertEquals(OtherLoginService.class.getName(), app().getNextStartedService().getComponent().getClassName());
        int[] tabs = {R.id.tab_news, R.id.tab_price, R.id.tab_shop, R.id.tab_party, R.id.tab_info, R.id.tab_me};
        Class<?>[] shown = {NewsFrag.class, PriceFragment.class, ShopFrag.class, PartyFragment.class, AddressAndInfoFrag.class, MeFrag.class};
        // tabs and shown are parallel arrays, and index i also builds the expected fragment tag
        // "tab" + i.
        for (int i = 0; i < tabs.length; i++) {
            click(main.getWindow().getDecorView(), tabs[i]);
            Fragment tab = main.getSupportFragmentManager().findFragmentByTag("tab" + i);
            assertTrue(shown[i].isInstance(tab) && tab.isVisible());
        }
        // made anew (as on a rotation), the main screen still shows one tab at a time
        ActivityController<AlreadyMainActivity> again = Robolectric.buildActivity(AlreadyMainActivity.class).setup();
        // Tapping before the first tab fragment exists would test nothing, so the test waits for
        // it.
        idleUntil(() -> again.get().getSupportFragmentManager().findFragmentByTag("tab0") != null);
        click(root(again.get()), R.id.tab_me);
        // recreate tears the activity down and rebuilds it with its saved state, and the fragment
        // manager restores its fragments, so tab0 is expected to show again before the next tap.
        again.recreate();
        idleUntil(() -> again.get().getSupportFragmentManager().findFragmentByTag("tab0").isVisible());
        click(root(again.get()), R.id.tab_me);
        // Counting every visible fragment, not checking just one, catches restored fragments left
        // showing beside the newly chosen tab.
        int visible = 0;
        for (Fragment f : again.get().getSupportFragmentManager().getFragments()) {
            visible += f.isVisible() ? 1 : 0;
        }
        assertEquals(1, visible);
    }
}
