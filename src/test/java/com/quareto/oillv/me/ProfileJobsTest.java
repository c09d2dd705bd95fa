/*
 * Drives the me tab and each profile editor through the app's own screens, then checks that every
 * change lands in three places: the view, the person row kept on the device (stored()) and the
 * replacement server's user record (server(phone)). Each test registers its own number from
 * phone() and starts from the me tab or the profile screen. The editor tests keep one order: open
 * the editor from the profile, enter a value, save, wait for the editor to finish, hand its result
 * back to the profile with returned, and only then compare. Picture changes go through the picker
 * or camera, then the crop screen, then an upload.
 */
package com.quareto.oillv.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.quareto.oillv.R;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.CropImageActivity;
import com.quareto.oillv.activitys.PersonAreaActivity;
import com.quareto.oillv.activitys.PersonCenterActivity;
import com.quareto.oillv.activitys.PersonReviseNameActivity;
import com.quareto.oillv.activitys.PictureActivity;
import com.quareto.oillv.activitys.ReviseCompanyActivity;
import com.quareto.oillv.activitys.ShuoMingActivity;
import com.quareto.oillv.beans.PersonBean;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import javax.imageio.ImageIO;

/** The me tab's summary and each change of the profile screen, saved on the server and in the person table. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends MeTestBase {

    @Test
    public void meTabShowsOwnSummary() throws Exception {
        String phone = phone();
        AlreadyMainActivity main = meTab(phone);
        assertTrue(main.findViewById(R.id.tab_me).isShown());
        // phone() gives 13907 followed by six digits, so substring(7) keeps the last four; for
        // 13907123456 the expected default name is 用户3456.
        assertEquals("用户" + phone.substring(7), text(main, R.id.tv_name));
        // The shown name must also equal the nickname the server holds for this number.
        assertEquals(server(phone).nickname, text(main, R.id.tv_name));
        // The company line is compared with the device's person row, not with the server.
        assertEquals(stored().getCompany(), text(main, R.id.tv_company));
    }

    @Test
    public void profileOfAUserWithoutAvatar() {
        AlreadyMainActivity main = meTab(phone());
        PersonBean me = stored();
        // The avatar is blanked in the stored row before the profile opens, so the profile is
        // built from a row with an empty avatar; only the name is then checked.
        me.setAvatar("");
        new PersonDBManager(main).updatePerson(me);
        PersonCenterActivity center = open(main, R.id.rl_mecenter, PersonCenterActivity.class);
        assertEquals(me.getNickname(), text(center, R.id.person_name));
    }

    @Test
    public void avatarFromGalleryThenCamera() throws Exception {
        String phone = phone();
        PersonCenterActivity center = profile(phone);
        String before = server(phone).avatar;
        // The picture at pictures[0] is the one chosen below by clicking album 0 and grid item 0,
        // and it is later expected to still exist on disk.
        gallery(300, 200);
        File picture = new File(pictures[0]);

        click(center.getWindow().getDecorView(), R.id.head_img_layout);
        // Option 0 of the avatar dialog starts the picture picker for a result; option 1, further
        // down, starts the camera.
        choose(0);
        PictureActivity picker = forResult(center, PictureActivity.class);
        ((ListView) picker.findViewById(R.id.picture_albums)).performItemClick(null, 0, 0);
        ((GridView) picker.findViewById(R.id.picture_grid)).performItemClick(null, 0, 0);
        // The picker's result goes back to the profile, which then starts the crop screen for a
        // result.
        returned(center, picker);
        uploadCropped(center);
        String avatar = server(phone).avatar;
        assertNotEquals(before, avatar);
        assertEquals(avatar, stored().getAvatar());
        // The uploaded file is read back from its URL: the 300 by 200 source comes out 200 by 200.
        BufferedImage uploaded = ImageIO.read(new URL(avatar));
        assertEquals(200, uploaded.getWidth());
        assertEquals(200, uploaded.getHeight());
        // The gallery original stays on disk, unlike the camera shot checked at the end.
        assertTrue(picture.exists());

        click(center.getWindow().getDecorView(), R.id.head_img_layout);
        choose(1);
        Intent camera = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // No camera runs: a 120 by 160 JPEG is written at the path the app passed as EXTRA_OUTPUT,
        // and the result comes back with no data because that URI already names the file.
        File shot = jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 120, 160);
        shadowOf(center).receiveResult(camera, Activity.RESULT_OK, null);
        uploadCropped(center);
        // The second upload must replace the first avatar, both on the server and in the person
        // row.
        assertNotEquals(avatar, server(phone).avatar);
        assertEquals(server(phone).avatar, stored().getAvatar());
        // The temporary camera file is gone once its upload has finished.
        assertFalse(shot.exists());
    }

    /** confirms the crop screen that the profile opened and waits for the upload */
    private static void uploadCropped(PersonCenterActivity center) {
        // The crop screen is the one the profile started for a result after the picker or camera
        // answered.
        CropImageActivity crop = forResult(center, CropImageActivity.class);
        click(crop.getWindow().getDecorView(), R.id.crop_ok);
        // Cleared after confirming the crop but before its result reaches the profile, so the wait
        // below can only be met by a toast from this upload, not by one left from the first upload
        // in the same test.
        ShadowToast.reset();
        returned(center, crop);
        idleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void nickname() throws Exception {
        String phone = phone();
        PersonCenterActivity center = profile(phone);
        PersonReviseNameActivity revise = open(center, R.id.person_layout_name, PersonReviseNameActivity.class);
        // The name is typed with spaces on both sides; every check below expects it trimmed.
        type(revise.getWindow().getDecorView(), R.id.name, " 王大力 ");
        click(revise.getWindow().getDecorView(), R.id.img_right);
        // The editor must have finished before its result is handed to the profile with returned.
        idleUntil(revise::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        returned(center, revise);
        assertEquals("王大力", text(center, R.id.person_name));
        assertEquals("王大力", stored().getNickname());
        assertEquals("王大力", server(phone).nickname);
    }

    @Test
    public void sex() throws Exception {
        String phone = phone();
        PersonCenterActivity center = profile(phone);
        // A new user shows 男; option 0 of the dialog turns it to 女, kept as sex 0 on the device
        // and on the server.
        assertEquals("男", text(center, R.id.person_sex));
        click(center.getWindow().getDecorView(), R.id.person_layout_sex);
        choose(0);
        // No editor screen here: the choice in the dialog saves straight away, so the test waits
        // on the toast instead of a finishing screen.
        idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("女", text(center, R.id.person_sex));
        assertEquals(0, stored().getSex());
        assertEquals(0, server(phone).sex);
    }

    @Test
    public void area() throws Exception {
        String phone = phone();
        PersonCenterActivity center = profile(phone);
        PersonAreaActivity area = open(center, R.id.person_layout_area, PersonAreaActivity.class);
        pick(area, R.id.province, "河北省");
        pick(area, R.id.city, "石家庄市");
        pick(area, R.id.area, "长安区");
        click(area.getWindow().getDecorView(), R.id.img_right);
        idleUntil(area::isFinishing);
        returned(center, area);
        // The profile joins the three names with hyphens, while the device row and the server are
        // compared field by field through one space-joined string.
        assertEquals("河北省-石家庄市-长安区", text(center, R.id.person_area));
        PersonBean me = stored();
        Store.User user = server(phone);
        assertEquals(me.getPro() + " " + me.getCity() + " " + me.getArea(), user.pro + " " + user.city + " " + user.area);
        // The saved area must be something other than 0.
        assertNotEquals(0, user.area);
    }

    @Test
    public void company() throws Exception {
        String phone = phone();
        PersonCenterActivity center = profile(phone);
        ReviseCompanyActivity revise = open(center, R.id.person_layout_company, ReviseCompanyActivity.class);
        type(revise.getWindow().getDecorView(), R.id.et_company, "宏达钢贸");
        click(revise.getWindow().getDecorView(), R.id.img_right);
        idleUntil(revise::isFinishing);
        returned(center, revise);
        assertEquals("宏达钢贸", text(center, R.id.person_company));
        assertEquals("宏达钢贸", stored().getCompany());
        assertEquals("宏达钢贸", server(phone).company);
    }

    @Test
    public void companyCategory() throws Exception {
        String phone = phone();
        PersonCenterActivity center = profile(phone);
        // the dialog lists the categories once COMPANYTYPE has answered
        idleUntil(() -> {
            // Each round taps the row again and checks the newest dialog, because a dialog opened
            // before the answer can hold fewer than 6 entries.
            click(center.getWindow().getDecorView(), R.id.person_layout_type);
            return ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() == 6;
        });
        assertEquals("石油化工", ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(2));
        choose(2);
        idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("石油化工", text(center, R.id.person_type));
        // List position 2 is kept as category 3 together with its name, so here position and
        // category number differ by one.
        assertEquals("3 石油化工", stored().getCategory() + " " + stored().getCategory_name());
        assertEquals(3, server(phone).category);
    }

    @Test
    public void description() throws Exception {
        String phone = phone();
        PersonCenterActivity center = profile(phone);
        ShuoMingActivity revise = open(center, R.id.person_layout_shuoming, ShuoMingActivity.class);
        type(revise.getWindow().getDecorView(), R.id.et_shuoming, "主营螺纹钢、线材");
        // This editor saves with its own save_shuoming button rather than the img_right button the
        // other editors use.
        click(revise.getWindow().getDecorView(), R.id.save_shuoming);
        idleUntil(revise::isFinishing);
        returned(center, revise);
        assertEquals("主营螺纹钢、线材", text(center, R.id.person_shuoming));
        assertEquals("主营螺纹钢、线材", stored().getDes());
        assertEquals("主营螺纹钢、线材", server(phone).des);
    }
}
