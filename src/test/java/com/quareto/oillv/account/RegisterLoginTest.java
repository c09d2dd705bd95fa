/*
 * Drives the login and registration screens through their views. One test signs up in full,
 * reading the SMS code the server issued, then logs in and checks the stored session and the
 * downloaded profile; two others check the toasts each form shows for missing or bad input.
 * Registration is reached from the login screen, so the login screen's root view is reused once
 * the register screen finishes.
 */
package com.quareto.oillv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.view.View;

import com.quareto.oillv.AppTestBase;
import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.LoginActivity;
import com.quareto.oillv.activitys.RegisterActivity;
import com.quareto.oillv.beans.PersonBean;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.server.AccountApi;
import com.quareto.oillv.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register with the SMS code, log in; and the rules both screens keep. */
@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest extends AppTestBase {

    @Test
    public void registerWithProfileThenLogIn() {
        LoginActivity login = launch(LoginActivity.class);
        View root = login.getWindow().getDecorView();
        click(root, R.id.go_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        View form = register.getWindow().getDecorView();
        type(form, R.id.phone, "13800000001");
        click(form, R.id.getSMS);
        // The code request runs in the background; the toast confirming the send is the sign that
        // a code exists to be read.
        idleUntil(() -> "验证码已发送！".equals(ShadowToast.getTextOfLatestToast()));
        // AccountApi.lastCode reads the code last issued for this number.
        type(form, R.id.code, AccountApi.lastCode("13800000001"));
        type(form, R.id.register_pwd, "secret1");
        type(form, R.id.register_name, "李娜");
        click(form, R.id.register_woman);
        type(form, R.id.register_company, "宏达钢贸");
        idleUntil(() -> { // the categories come from the server: reopen the picker until they have come
            click(form, R.id.register_category);
            AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
            picker.dismiss();
            // Each dismissed try keeps dialogs from stacking; the loop ends once the list holds
            // more than one entry.
            return picker.getListView().getAdapter().getCount() > 1;
        });
        click(form, R.id.register_category);
        // Position 1 picks the second entry, the category later expected in the profile's category
        // name.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        pick(register, R.id.province, "河北省");
        pick(register, R.id.city, "石家庄市");
        pick(register, R.id.area, "长安区");
        click(form, R.id.register_next);
        // The register screen finishes only once the sign-up is accepted, so waiting for it orders
        // the toast check after the reply.
        idleUntil(register::isFinishing);
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());

        // The login screen's root, captured before going to register, still takes the typed
        // account and password.
        type(root, R.id.account, "13800000001");
        type(root, R.id.pwd, "secret1");
        click(root, R.id.login);
        idleUntil(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        AlreadyMainActivity main = next(login, AlreadyMainActivity.class);
        // After login the session token must be saved in preferences.
        assertNotNull(new SPUtils(main).takePlumSession());
        // The profile reaches the local database after the login finishes, so the test waits for
        // it before reading.
        idleUntil(() -> new PersonDBManager(main).findPerson() != null);
        PersonBean me = new PersonDBManager(main).findPerson();
        // One joined string compares seven fields at once; sex 0 is what the woman button tapped
        // during registration must produce.
        assertEquals("李娜 0 宏达钢贸 钢材贸易 河北省 石家庄市 长安区", me.getNickname() + " " + me.getSex() + " "
                + me.getCompany() + " " + me.getCategory_name() + " " + me.getP_name() + " " + me.getC_name() + " " + me.getA_name());
        assertFalse(new SPUtils(main).takeSex());
    }

    @Test
    public void registerRules() {
        LoginActivity login = launch(LoginActivity.class);
        click(login.getWindow().getDecorView(), R.id.go_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        View form = register.getWindow().getDecorView();
        type(form, R.id.register_name, "老王");
        type(form, R.id.register_pwd, "secret1");
        type(form, R.id.code, "123456");
        // Name, password and code are filled but the phone is empty, so the phone check must be
        // the one that fires.
        assertToast(form, "手机号不能为空！");
        type(form, R.id.phone, "13800000002");
        // Clearing the toast log ensures the wait below sees a toast from this code request.
        ShadowToast.reset();
        click(form, R.id.getSMS);
        idleUntil(() -> "验证码已发送！".equals(ShadowToast.getTextOfLatestToast()));
        String code = AccountApi.lastCode("13800000002");
        // Choose a code that surely differs from the issued one: 000000, or 111111 if the issued
        // code happens to be 000000.
        type(form, R.id.code, code.equals("000000") ? "111111" : "000000");
        assertToast(form, "验证码输入错误！");
        type(form, R.id.code, code);
        // With the right code in place, a five-character password falls below the 6-20 rule.
        type(form, R.id.register_pwd, "12345");
        assertToast(form, "密码必须是6-20位");
        // None of the refused submits may close the form.
        assertFalse(register.isFinishing());
    }

    @Test
    public void loginRules() {
        // The number is registered first, so the server knows it and the failing check is the
        // password.
        registerAndLogin("13800000003", "secret1");
        LoginActivity login = launch(LoginActivity.class);
        View root = login.getWindow().getDecorView();
        // Empty fields are checked in order, phone before password, and these toasts are read at
        // once with no waiting.
        click(root, R.id.login);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(root, R.id.account, "13800000003");
        click(root, R.id.login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(root, R.id.pwd, "wrong-pwd");
        click(root, R.id.login);
        idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    /**
     * Submits the register form and reads the newest toast without waiting, so the toast must
     * appear during the click itself.
     */
    private static void assertToast(View form, String text) {
        click(form, R.id.register_next);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
