package com.quareto.oillv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.quareto.oillv.activitys.AlreadyMainActivity;
import com.quareto.oillv.activitys.LoginActivity;
import com.quareto.oillv.activitys.RegisterActivity;
import com.quareto.oillv.beans.PersonBean;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.server.AccountApi;
import com.quareto.oillv.server.ReplacementServer;

import io.rong.imlib.RongIMClient;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

/** Starts the replacement server and offers the waits and taps that the app's screens need. */
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.startFromProperty();
    }

    /** runs the main looper until the condition holds (Volley answers arrive there) */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** waits until the screen's own request queue (its field "queue") has no request in flight */
    public static void settled(Object screen) {
        idleUntil(() -> {
            try {
                Field queue = screen.getClass().getDeclaredField("queue");
                queue.setAccessible(true);
                int[] inFlight = {0};
                ((RequestQueue) queue.get(screen)).cancelAll((RequestQueue.RequestFilter) r -> {
                    inFlight[0]++; // counted, not cancelled
                    return false;
                });
                return inFlight[0] == 0;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** the activity that the given one started last, launched for real */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        return launch(type, intent);
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(root(a), id);
    }

    public static void waitToast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** taps row i of the list dialog shown last */
    public static void choose(int i) {
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, i, i);
    }

    /** opens the popup list of a region button and taps the row with the name */
    public static void pick(Activity screen, int id, String name) {
        click(root(screen), id);
        ListView list = (ListView) app().getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    /** hands `to` the result of the finished screen `from`, as Android does */
    public static void returned(Activity to, Activity from) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    public static String[] pictures = {};

    /** the phone's gallery (media store) as the picker reads it: one album "Camera" */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            for (int i = 0; i < pictures.length; i++) {
                c.addRow(new Object[]{String.valueOf(i), pictures[i], "Camera"});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** puts JPEG pictures of the given sizes (w, h, w, h...) in the gallery */
    public static void gallery(int... sizes) throws Exception {
        pictures = new String[sizes.length / 2];
        for (int i = 0; i < pictures.length; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + i + ".jpg");
            ImageIO.write(new BufferedImage(sizes[2 * i], sizes[2 * i + 1], BufferedImage.TYPE_INT_RGB), "jpg", f);
            pictures[i] = f.getPath();
        }
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    public static ShadowApplication app() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /**
     * Registers (nickname "用户" + the phone's last 4 digits) through the login screen's register
     * screen with the SMS code the server sent, logs in through the login screen and gives the
     * main screen that opens, once it has connected to the chat server.
     */
    public static AlreadyMainActivity registerAndLogin(String phone, String pwd) {
        LoginActivity login = launch(LoginActivity.class);
        View root = login.getWindow().getDecorView();
        click(root, R.id.go_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        View form = register.getWindow().getDecorView();
        type(form, R.id.phone, phone);
        ShadowToast.reset();
        click(form, R.id.getSMS);
        idleUntil(() -> "验证码已发送！".equals(ShadowToast.getTextOfLatestToast()));
        type(form, R.id.code, AccountApi.lastCode(phone));
        type(form, R.id.register_pwd, pwd);
        type(form, R.id.register_name, "用户" + phone.substring(phone.length() - 4));
        click(form, R.id.register_next);
        idleUntil(register::isFinishing);
        type(root, R.id.account, phone);
        type(root, R.id.pwd, pwd);
        click(root, R.id.login);
        idleUntil(login::isFinishing);
        return loggedIn(next(login, AlreadyMainActivity.class));
    }

    /** logs a registered user in through the login screen and waits for the main screen (see loggedIn) */
    public static AlreadyMainActivity logIn(String phone, String pwd) {
        LoginActivity login = launch(LoginActivity.class);
        app().clearNextStartedActivities();
        type(root(login), R.id.account, phone);
        type(root(login), R.id.pwd, pwd);
        click(root(login), R.id.login);
        idleUntil(login::isFinishing);
        return loggedIn(next(login, AlreadyMainActivity.class));
    }

    /**
     * waits until the main screen has its user's profile (and so shows its first tab) and is
     * connected to IM as that user (the IM stand-in may still hold an earlier test's user)
     */
    public static AlreadyMainActivity loggedIn(AlreadyMainActivity main) {
        idleUntil(() -> {
            PersonBean person = new PersonDBManager(main).findPerson();
            return person != null && String.valueOf(person.getId()).equals(RongIMClient.getInstance().getCurrentUserId());
        });
        return main;
    }
}
