/*
 * Drives the me tab's QR card and download share and the settings screen's rows, checking each
 * against the replacement server, the SPUtils preferences, the person row or the intents the
 * screens start. The password and phone changes are checked only after the form's screen has
 * finished, and the phone change reads its SMS code from AccountApi's record. Each test registers
 * a fresh number from phone() before reaching its screen.
 */
package com.quareto.oillv.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AboutUsActivity;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.ErWeiMaActivity;
import com.quareto.oillv.activitys.LoginActivity;
import com.quareto.oillv.activitys.MyBlackListActivity;
import com.quareto.oillv.activitys.ReviseNumber;
import com.quareto.oillv.activitys.RevisePwd;
import com.quareto.oillv.activitys.SettingActivity;
import com.quareto.oillv.activitys.SharedownloadActivity;
import com.quareto.oillv.server.AccountApi;
import com.quareto.oillv.server.ReplacementServer;
import com.quareto.oillv.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The QR card, the download share and the settings screen's rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends MeTestBase {

    @Test
    public void qrCardHoldsOwnId() throws Exception {
        String phone = phone();
        ErWeiMaActivity card = open(meTab(phone), R.id.rl_erweima, ErWeiMaActivity.class);
        // The card's QR code must carry the server's numeric user id as plain decimal text, read
        // back by qr().
        assertEquals(String.valueOf(server(phone).id), qr((ImageView) card.findViewById(R.id.iv_erweima)));
    }

    @Test
    public void shareDownloadShowsQrAndHandsOnToChooser() throws Exception {
        SharedownloadActivity share = open(meTab(phone()), R.id.rl_share, SharedownloadActivity.class);
        ImageView code = share.findViewById(R.id.iv_down);
        // qr() casts the drawable to a BitmapDrawable and reads its bitmap, so the test first
        // waits until the image view has a drawable.
        idleUntil(() -> code.getDrawable() != null);
        // The expected text is the replacement server's base URL plus the download path; the
        // shared text only has to end with it, leaving room for words before the link.
        String url = ReplacementServer.startFromProperty().baseUrl + "/download/oillv.apk";
        assertEquals(url, qr(code));
        click(share.getWindow().getDecorView(), R.id.btn_share);
        // The share button starts a chooser whose wrapped send intent sits under EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
    }

    @Test
    public void changePasswordThenLogInWithIt() {
        String phone = phone();
        RevisePwd revise = open(settings(phone), R.id.rl_revise_pwd, RevisePwd.class);
        View form = revise.getWindow().getDecorView();
        type(form, R.id.et_old_pwd, PWD);
        type(form, R.id.et_new_pwd, "newpass9");
        type(form, R.id.et_confirm_pwd, "newpass9");
        click(form, R.id.btn_submit);
        idleUntil(revise::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // A fresh login screen with the new password shows that the server now accepts it.
        LoginActivity login = launch(LoginActivity.class);
        View root = login.getWindow().getDecorView();
        type(root, R.id.account, phone);
        type(root, R.id.pwd, "newpass9");
        click(root, R.id.login);
        idleUntil(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePhoneWithSmsCode() throws Exception {
        String phone = phone();
        // A second number from phone() is the target of the change.
        String newPhone = phone();
        ReviseNumber revise = open(settings(phone), R.id.rl_revise_number, ReviseNumber.class);
        // The id is read before the change, while the old number still finds the user.
        int id = server(phone).id;
        View form = revise.getWindow().getDecorView();
        type(form, R.id.et_phone, newPhone);
        click(form, R.id.btn_get_code);
        // AccountApi.lastCode stays null until a code has been issued for the new number, so this
        // wait ends once the code request has been served.
        idleUntil(() -> AccountApi.lastCode(newPhone) != null);
        type(form, R.id.et_code, AccountApi.lastCode(newPhone));
        // A submit straight after typing can run before the code request's answer reaches the
        // screen, so submitting goes through the retrying helper.
        submitOnceCodeArrived(form);
        idleUntil(revise::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The same user id now sits under the new number, and the old number finds no one.
        assertEquals(id, server(newPhone).id);
        assertNull(server(phone));
    }

    /** taps submit until the SMS answer (the code's signature) has reached the screen */
    static void submitOnceCodeArrived(View form) {
        // Each round clears the toast record and taps submit; the loop stops on any outcome other
        // than the wrong-code toast, including a tap that shows no toast at all.
        idleUntil(() -> {
            ShadowToast.reset();
            click(form, R.id.btn_submit);
            return !"验证码输入错误！".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void chatAndInfoDoNotDisturbSwitches() {
        SettingActivity settings = settings(phone());
        SPUtils sp = new SPUtils(settings);
        click(settings.getWindow().getDecorView(), R.id.slide_button);
        // The chat switch reports through a toast and is checked only after it; the info switch
        // below is checked right after each tap, without a wait.
        idleUntil(() -> "已打开全局免打扰模式！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sp.takeDistrub());
        click(settings.getWindow().getDecorView(), R.id.slide_button);
        idleUntil(() -> "已关闭全局免打扰模式！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sp.takeDistrub());
        click(settings.getWindow().getDecorView(), R.id.info_slide_button);
        assertTrue(sp.takeInfoDistrub());
        click(settings.getWindow().getDecorView(), R.id.info_slide_button);
        assertFalse(sp.takeInfoDistrub());
    }

    @Test
    public void blacklistOpensFromSettings() {
        MyBlackListActivity list = open(settings(phone()), R.id.rl_my_blackname, MyBlackListActivity.class);
        // a new user's list comes back empty: the screen says so
        idleUntil(() -> list.findViewById(R.id.tipText).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aboutShowsNameAndVersion() {
        // The about screen shows the app name and version as one text.
        AboutUsActivity about = open(settings(phone()), R.id.rl_aboutus, AboutUsActivity.class);
        assertEquals("油路 1.0", text(about, R.id.tv_version));
    }

    @Test
    public void logOutEndsAtLoginWithSessionGone() {
        SettingActivity settings = settings(phone());
        click(settings.getWindow().getDecorView(), R.id.rl_exit);
        // The exit row asks first; the dialog's positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(settings::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Logging out clears both the session kept in SPUtils and the person row.
        assertNull(new SPUtils(settings).takePlumSession());
        assertNull(stored());
    }
}
