package com.quareto.oillv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.quareto.oillv.AppTestBase;
import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.LoginActivity;
import com.quareto.oillv.activitys.RegisterActivity;
import com.quareto.oillv.server.AccountApi;
import com.quareto.oillv.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: register with the SMS code, log in; and the rules both screens keep. */
@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest extends AppTestBase {

    @Test
    public void registerThenLogInOpensMainScreen() {
        AlreadyMainActivity main = registerAndLogin("13800000001", "secret1");
        assertNotNull(new SPUtils(main).takePlumSession());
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
        assertToast(form, "手机号不能为空！");
        type(form, R.id.phone, "13800000002");
        ShadowToast.reset();
        click(form, R.id.getSMS);
        idleUntil(() -> "验证码已发送！".equals(ShadowToast.getTextOfLatestToast()));
        String code = AccountApi.lastCode("13800000002");
        type(form, R.id.code, code.equals("000000") ? "111111" : "000000");
        assertToast(form, "验证码输入错误！");
        type(form, R.id.code, code);
        type(form, R.id.register_pwd, "12345");
        assertToast(form, "密码必须是6-20位");
        assertFalse(register.isFinishing());
    }

    @Test
    public void loginRules() {
        registerAndLogin("13800000003", "secret1");
        LoginActivity login = launch(LoginActivity.class);
        View root = login.getWindow().getDecorView();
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

    private static void assertToast(View form, String text) {
        click(form, R.id.register_next);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
