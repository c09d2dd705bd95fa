/*
 * Launches the login screen alone and checks that its title reads 登录 and that the account,
 * password and login views are present.
 */
package com.quareto.oillv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.quareto.oillv.activitys.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends AppTestBase {

    @Test
    public void launcherShowsLoginFields() {
        LoginActivity login = launch(LoginActivity.class);
        assertEquals("登录", ((TextView) login.findViewById(R.id.top_title)).getText().toString());
        assertNotNull(login.findViewById(R.id.account));
        assertNotNull(login.findViewById(R.id.pwd));
        assertNotNull(login.findViewById(R.id.login));
    }
}
