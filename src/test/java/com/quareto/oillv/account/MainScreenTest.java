package com.quareto.oillv.account;

import static org.junit.Assert.assertEquals;

import com.quareto.oillv.AppTestBase;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.beans.PersonBean;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.service.OtherLoginService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.rong.imlib.RongIMClient;

/** Job 5: the main screen loads the profile, connects to the chat server, watches for logins elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    @Test
    public void mainScreenLoadsProfileAndConnectsChat() {
        AlreadyMainActivity main = registerAndLogin("13800000041", "secret1");
        PersonBean me = new PersonDBManager(main).findPerson();
        assertEquals("用户0041", me.getNickname());
        assertEquals(String.valueOf(me.getId()), RongIMClient.getInstance().getCurrentUserId());
        assertEquals(OtherLoginService.class.getName(), app().getNextStartedService().getComponent().getClassName());
    }
}
