package com.quareto.oillv.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quareto.oillv.AppTestBase;
import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.PersonCenterActivity;
import com.quareto.oillv.activitys.SettingActivity;
import com.quareto.oillv.beans.PersonBean;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.server.ReplacementServer;
import com.quareto.oillv.server.Store;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/** Logins, taps, results and QR reading that the me-area tests share. */
public abstract class MeTestBase extends AppTestBase {

    static final String PWD = "secret1";

    /** a phone number in the me area's range (13907...) that no other test has registered */
    static String phone() {
        return String.format("13907%06d", System.nanoTime() / 1000 % 1000000);
    }

    /** registers and logs in through the app's screens, then taps the me tab; the main screen */
    static AlreadyMainActivity meTab(String phone) {
        AlreadyMainActivity main = registerAndLogin(phone, PWD);
        click(main.getWindow().getDecorView(), R.id.tab_me);
        return main;
    }

    static PersonCenterActivity profile(String phone) {
        return open(meTab(phone), R.id.rl_mecenter, PersonCenterActivity.class);
    }


    static SettingActivity settings(String phone) {
        return open(meTab(phone), R.id.rl_setting, SettingActivity.class);
    }

    /** taps the view of the screen and gives the screen that the tap started */
    static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        click(from.getWindow().getDecorView(), id);
        return next(from, type);
    }

    /** the screen that `from` started for a result, launched */
    static <T extends Activity> T forResult(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /** the person row that the app keeps */
    static PersonBean stored() {
        return new PersonDBManager(RuntimeEnvironment.getApplication()).findPerson();
    }

    /** the user as the replacement server keeps it */
    static Store.User server(String phone) throws Exception {
        return ReplacementServer.startFromProperty().store.userByMobile(phone);
    }

    static File jpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** the text of the QR code that the image view shows */
    static String qr(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }
}
