/*
 * Drives the password-reset screen against the replacement server. The first test registers a user
 * and resets the password from the login screen's find-password link. It checks that a wrong code
 * is refused and the right one accepted, then that the old password fails and the new one logs in.
 * The second test adds a user straight into the server's store and checks that a code sent to one
 * number cannot reset another number's password.
 */
package com.quareto.oillv.account;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.quareto.oillv.AppTestBase;
import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.GetPwdActivity;
import com.quareto.oillv.activitys.LoginActivity;
import com.quareto.oillv.server.AccountApi;
import com.quareto.oillv.server.ReplacementServer;
import com.quareto.oillv.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Reset the password with the SMS code, then log in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class GetPwdTest extends AppTestBase {

    @Test
    public void resetPasswordThenLogInWithIt() {
        registerAndLogin("13800000011", "oldpwd1");
        LoginActivity login = launch(LoginActivity.class);
        View root = login.getWindow().getDecorView();
        click(root, R.id.findpwd);
        // Built from the intent the login screen started, through a controller so the screen can
        // be destroyed later.
        ActivityController<GetPwdActivity> screen = Robolectric.buildActivity(GetPwdActivity.class,
                app().getNextStartedActivity()).setup();
        GetPwdActivity reset = screen.get();
        View form = reset.getWindow().getDecorView();
        type(form, R.id.phone, "13800000011");
        // Cleared so the wait below cannot pass on the identical toast left over from
        // registration.
        ShadowToast.reset();
        click(form, R.id.getSMS);
        idleUntil(() -> "验证码已发送！".equals(ShadowToast.getTextOfLatestToast()));
        type(form, R.id.code, "x");
        type(form, R.id.register_pwd, "newpwd1");
        click(form, R.id.register_next);
        // Checked right after the click with no wait, so the wrong code must be refused within the
        // looper run that click performs.
        assertEquals("验证码输入错误！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.code, AccountApi.lastCode("13800000011"));
        click(form, R.id.register_next);
        idleUntil(reset::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // closed for good: its 30-second countdown thread goes on setting the button's text
        screen.pause().stop().destroy();

        // The login screen opened above is still in place, and its form is reused.
        type(root, R.id.account, "13800000011");
        type(root, R.id.pwd, "oldpwd1");
        click(root, R.id.login);
        idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(root, R.id.pwd, "newpwd1");
        click(root, R.id.login);
        idleUntil(login::isFinishing);
        loggedIn(next(login, AlreadyMainActivity.class));
    }

    /** the code holds only for the phone it was sent to: a number typed after it keeps its password */
    @Test
    public void codeHoldsOnlyForItsOwnPhone() throws Exception {
        // Keeps the running server's store, used to seed the user and to read the password
        // afterwards.
        Store store = ReplacementServer.startFromProperty().store;
        store.addUser("13800000012", "oldpwd2");
        ActivityController<GetPwdActivity> screen = Robolectric.buildActivity(GetPwdActivity.class).setup();
        View form = root(screen.get());
        type(form, R.id.phone, "13800000013");
        click(form, R.id.getSMS);
        waitToast("验证码已发送！");
        type(form, R.id.phone, "13800000012");
        type(form, R.id.code, AccountApi.lastCode("13800000013"));
        type(form, R.id.register_pwd, "newpwd2");
        click(form, R.id.register_next);
        // Waits until the screen's request queue is empty, so the password check below sees the
        // store after the reset attempt.
        settled(screen.get());
        assertEquals("验证码输入错误！", ShadowToast.getTextOfLatestToast());
        assertEquals("oldpwd2", store.userByMobile("13800000012").pwd);
        // Destroyed for the same countdown reason as in the first test.
        screen.pause().stop().destroy();
    }
}
