package com.quareto.oillv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.quareto.oillv.AppTestBase;
import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.LoginActivity;
import com.quareto.oillv.activitys.NoLoginActivity;
import com.quareto.oillv.activitys.RegisterActivity;
import com.quareto.oillv.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 4: browsing as a guest from the login screen's "see" button; the guest "me" tab. */
@RunWith(RobolectricTestRunner.class)
public class GuestTest extends AppTestBase {

    @Test
    public void guestMeTabRegistersAndLogsIn() {
        registerAndLogin("13800000031", "secret1");
        new SPUtils(RuntimeEnvironment.getApplication()).clearSP();
        NoLoginActivity guest = openGuest();
        View root = guest.getWindow().getDecorView();
        click(root, R.id.tab_no_me);
        click(root, R.id.register);
        assertNotNull(next(guest, RegisterActivity.class));
        click(root, R.id.btn_login);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        type(root, R.id.nologin_account, "13800000031");
        click(root, R.id.btn_login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(root, R.id.nologin_pwd, "secret2");
        click(root, R.id.btn_login);
        idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(root, R.id.nologin_pwd, "secret1");
        click(root, R.id.btn_login);
        idleUntil(guest::isFinishing);
        assertNotNull(next(guest, AlreadyMainActivity.class));
        assertNotNull(new SPUtils(guest).takePlumSession());
    }

    private static NoLoginActivity openGuest() {
        LoginActivity login = launch(LoginActivity.class);
        click(login.getWindow().getDecorView(), R.id.seesee);
        return next(login, NoLoginActivity.class);
    }
}
