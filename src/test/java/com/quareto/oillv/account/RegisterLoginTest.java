package com.quareto.oillv.account;

import static org.junit.Assert.assertNotNull;

import com.quareto.oillv.AppTestBase;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest extends AppTestBase {

    @Test
    public void registerThenLogInOpensMainScreen() {
        AlreadyMainActivity main = registerAndLogin("13800000001", "secret1");
        assertNotNull(new SPUtils(main).takePlumSession());
    }
}
