/*
 * Drives the settings and profile screens under Robolectric to show what they refuse: a wrong old
 * password, a wrong SMS code, an unchanged description and an incomplete area. Each refusal is
 * read from the latest toast, and the screen must stay open. The SMS case then succeeds with the
 * code AccountApi recorded. The area save is then sent after the server logs the account in again,
 * and it is refused twice, showing a refused save can be sent again.
 */
package com.quareto.oillv.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.quareto.oillv.R;
import com.quareto.oillv.activitys.PersonAreaActivity;
import com.quareto.oillv.activitys.PersonCenterActivity;
import com.quareto.oillv.activitys.ReviseNumber;
import com.quareto.oillv.activitys.RevisePwd;
import com.quareto.oillv.activitys.SettingActivity;
import com.quareto.oillv.activitys.ShuoMingActivity;
import com.quareto.oillv.server.AccountApi;
import com.quareto.oillv.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What the settings and profile screens refuse, and the messages they give. */
@RunWith(RobolectricTestRunner.class)
public class MeRulesTest extends MeTestBase {

    @Test
    public void wrongOldPasswordAndWrongSmsCode() throws Exception {
        String phone = phone();
        SettingActivity settings = settings(phone);
        RevisePwd pwd = open(settings, R.id.rl_revise_pwd, RevisePwd.class);
        View form = pwd.getWindow().getDecorView();
        // New and confirm passwords match, so only the old password can be wrong.
        type(form, R.id.et_old_pwd, "not-mine");
        type(form, R.id.et_new_pwd, "newpass9");
        type(form, R.id.et_confirm_pwd, "newpass9");
        click(form, R.id.btn_submit);
        // The refusal comes after a server answer, so the toast is waited for.
        idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pwd.isFinishing());

        String newPhone = phone();
        ReviseNumber number = open(settings, R.id.rl_revise_number, ReviseNumber.class);
        form = number.getWindow().getDecorView();
        type(form, R.id.et_phone, newPhone);
        click(form, R.id.btn_get_code);
        // AccountApi keeps the last code sent to each number, which the test reads instead of an
        // SMS.
        idleUntil(() -> AccountApi.lastCode(newPhone) != null);
        String code = AccountApi.lastCode(newPhone);
        // Gives a code sure to differ from the real one: 000000, or 111111 when the real code is
        // 000000.
        type(form, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        long end = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > end);
        click(form, R.id.btn_submit);
        assertEquals("验证码输入错误！", ShadowToast.getTextOfLatestToast());
        // The server still holds the old number after the refused code.
        assertEquals(phone, server(phone).mobile);
        type(form, R.id.et_code, code);
        // The correct code is then sent through the settings jobs test's helper, and the screen
        // closes on success.
        SettingsJobsTest.submitOnceCodeArrived(form);
        idleUntil(number::isFinishing);
    }

    @Test
    public void unchangedDescriptionAndIncompleteArea() throws Exception {
        String phone = phone();
        PersonCenterActivity center = profile(phone);
        ShuoMingActivity shuoming = open(center, R.id.person_layout_shuoming, ShuoMingActivity.class);
        click(shuoming.getWindow().getDecorView(), R.id.save_shuoming);
        // Saving the description without editing it is refused.
        assertEquals("内容未修改", ShadowToast.getTextOfLatestToast());
        assertFalse(shuoming.isFinishing());

        PersonAreaActivity area = open(center, R.id.person_layout_area, PersonAreaActivity.class);
        pick(area, R.id.province, "河北省");
        click(area.getWindow().getDecorView(), R.id.img_right);
        // Province alone, and then province with city, are both refused; the save needs all three
        // levels.
        assertEquals("请填写完整的省市区信息", ShadowToast.getTextOfLatestToast());
        pick(area, R.id.city, "石家庄市");
        click(area.getWindow().getDecorView(), R.id.img_right);
        assertEquals("请填写完整的省市区信息", ShadowToast.getTextOfLatestToast());
        assertFalse(area.isFinishing());

        // the account logs in elsewhere: the refused save can be sent again
        pick(area, R.id.area, "长安区");
        // The server logs the same account in again, which ends the session the app holds.
        ReplacementServer.startFromProperty().store.login(server(phone));
        click(area.getWindow().getDecorView(), R.id.img_right);
        waitToast("登录已失效，请重新登录");
        // Resetting the toast record makes the second wait see a new toast, not the first one
        // again.
        ShadowToast.reset();
        // The second save must reach the server and be refused again, so the first refusal leaves
        // the button usable.
        click(area.getWindow().getDecorView(), R.id.img_right);
        waitToast("登录已失效，请重新登录");
    }
}
