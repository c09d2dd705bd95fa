/*
 * Covers two ways a login session dies after the same account logs in again through a direct HTTP
 * call to the login endpoint. In the first, with OtherLoginService running and the chat client in
 * use, the app starts a login screen whose intent carries an "other" flag, and that screen shows a
 * dialog. In the second, a reopened main screen meets the rejected session and both main screens
 * close with toasts on the way to login. Both expect the saved session to be cleared.
 */
package com.quareto.oillv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.quareto.oillv.AppTestBase;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.LoginActivity;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.service.OtherLoginService;
import com.quareto.oillv.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/** The session ends when the account logs in on another device. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AppTestBase {

    @Test
    public void kickedOfflineLandsOnLoginWithDialog() throws Exception {
        AlreadyMainActivity main = registerAndLogin("13800000021", "secret1");
        // Robolectric records service starts without running them, so the service is built and
        // created from the intent the main screen started.
        Robolectric.buildService(OtherLoginService.class, app().getNextStartedService()).create();
        String session = loginElsewhere("13800000021", "secret1");
        get(Constant.GETTOKEN + session);
        // A message goes out from the old client; the empty callbacks ignore its outcome.
        RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, "1",
                TextMessage.obtain("你好"), null, null, new RongIMClient.SendMessageCallback() {
                    public void onSuccess(Integer id) {
                    }

                    public void onError(Integer id, RongIMClient.ErrorCode e) {
                    }
                });
        // a tab's own request may meet the dead session first (408 -> login); wait for the kicked path's start
        Intent[] kicked = new Intent[1];
        // Every recorded activity start is drained; an intent with the "other" extra replaces the
        // held one and the rest leave it as it was, so plain login starts from a 408 are skipped.
        idleUntil(() -> {
            for (Intent i; (i = app().getNextStartedActivity()) != null; ) {
                kicked[0] = i.getBooleanExtra("other", false) ? i : kicked[0];
            }
            return kicked[0] != null;
        });
        Intent intent = kicked[0];
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The saved session must already be gone when the login screen is started.
        assertNull(new SPUtils(main).takePlumSession());
        // The login screen is launched with the kicked intent so its extra reaches the screen and
        // the dialog shows.
        launch(LoginActivity.class, intent);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("该账号在另外一台设备进行了登录，请您重新登录！", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void expiredSessionLandsOnLoginWithToast() throws Exception {
        AlreadyMainActivity main = registerAndLogin("13800000022", "secret1");
        // Only the server's session changes; the token stored on this device is now stale.
        loginElsewhere("13800000022", "secret1");
        AlreadyMainActivity reopened = launch(AlreadyMainActivity.class);
        // peek leaves the intent queued, so it can be taken and launched as the login screen
        // below.
        idleUntil(() -> app().peekNextStartedActivity() != null
                && app().peekNextStartedActivity().getComponent().getClassName().equals(LoginActivity.class.getName()));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(new SPUtils(reopened).takePlumSession());
        // Both main screens must close, not just the reopened one.
        assertTrue(main.isFinishing() && reopened.isFinishing());
        launch(LoginActivity.class, app().getNextStartedActivity());
        // The login screen opened by this intent shows its own toast, distinct from the main
        // screen's.
        assertEquals("登录超时，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /** the same account logs in on another phone */
    private static String loginElsewhere(String phone, String pwd) throws Exception {
        // Uri.encode escapes the password for the query string, and the reply's data object holds
        // the new session id.
        JSONObject answer = get(Constant.LOGIN + phone + "&pwd=" + Uri.encode(pwd));
        return answer.getJSONObject("data").getString("plum_session_api");
    }

    private static JSONObject get(String url) throws Exception {
        // try-with-resources closes the stream even if parsing fails; the body is read as UTF-8
        // and must be a JSON object.
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
