/*
 * A set of static helpers used across the app: one shared progress dialog, time strings, network
 * and phone-number checks, the SMS signature, saving a bitmap to the gallery, dp conversion,
 * logout and cancelling Volley requests. The progress dialog is static state: ShowProgressDialog
 * replaces whatever dialog is open and DissmisProgressDialog closes it. Both exit paths share one
 * logout sequence that differs only in the "again" flag passed to the login screen.
 */
package com.quareto.oillv.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.quareto.oillv.activitys.ExitApplication;
import com.quareto.oillv.activitys.LoginActivity;
import com.quareto.oillv.beans.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.rong.imlib.RongIMClient;

/**
 * 常用工具方法
 */
public class Tools {

    /**
     * Only one dialog exists at a time, app-wide; it holds the Context it was created with until
     * it is dismissed.
     */
    private static ProgressDialog progressDialog;

    public static void ShowProgressDialog(String msg, Context context) {
        // Any earlier dialog is closed first, so two calls in a row never leave an orphaned dialog
        // on screen.
        DissmisProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        // Not cancelable, so the caller must call DissmisProgressDialog to close it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void DissmisProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 窗口已经不在了
            }
            // The field is cleared even when dismiss fails, so the next call starts fresh.
            progressDialog = null;
        }
    }

    public static String getCurrentTime() {
        // The China locale keeps the digits and format the same whatever the device locale is; for
        // example "2015-06-01 09:30:00".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public static String getHMSTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** 0 表示没有网络 */
    public static int getMobilNetStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Returns the connection type plus one, so no network gives 0; with Android's type
        // constants, mobile gives 1 and Wi-Fi gives 2.
        return info != null && info.isConnected() ? info.getType() + 1 : 0;
    }

    /** 手机号是否为 11 位大陆手机号 */
    public static boolean judgePhoneNums(String phone, Context context) {
        // Exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits. For example
        // "13812345678" passes and "12812345678" fails. A null number shows the toast and returns
        // false.
        if (phone != null && phone.matches("1[3-9]\\d{9}")) {
            return true;
        }
        Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        return false;
    }

    /** 短信验证码的签名：与服务器 MESSAGE 接口返回的 signature 对比 */
    public static String encrypt(String mobile, String timestamp, String code) {
        // The three strings are joined with no separator and then hashed twice, so the order
        // mobile, timestamp, code must match the server's.
        return MD5Util.TwoMD5(mobile + timestamp + code);
    }

    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            Toast.makeText(context, "图片还没有加载完成", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = new File(Constant.FILEPATH);
        // The mkdirs result is not checked; if the folder can't be made, opening the stream fails
        // and the "save failed" toast is shown.
        dir.mkdirs();
        // Naming files by millisecond timestamp gives each save a new name.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 100, the highest quality setting for JPEG.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The media scan makes the new file show up in the gallery; no scan callback is used.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        Toast.makeText(context, "已保存到" + file.getPath(), Toast.LENGTH_SHORT).show();
    }

    public static int getPhoneWidthPx(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 and
        // becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 登录失效或在别处登录：清空缓存，回到登录界面 */
    public static void exitApp(Context context) {
        // Passes again=true so the login screen knows the session ended on its own.
        logout(context, true);
    }

    /** 用户确认退出：注销并关闭所有界面 */
    public static void btnExitApp(Context context) {
        logout(context, false);
    }

    private static void logout(Context context, boolean again) {
        // Local state is wiped first: preferences, the IM connection and session, and the person
        // database. Only then is the login screen opened.
        new SPUtils(context).clearSP();
        RongIMClient.getInstance().disconnect();
        RongIMClient.getInstance().logout();
        context.deleteDatabase("person.db");
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK opens login as the root of a fresh task with the old back stack
        // removed; NEW_TASK also lets a non-activity Context start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("again", again);
        context.startActivity(intent);
        // Finishes the activities the app tracks after the login screen has been launched.
        ExitApplication.getInstance().exit();
    }

    /**
     * 取消请求队列中所有未完成的请求（页面销毁后它们的回调不再执行）
     */
    public static void cancelAll(RequestQueue queue) {
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Every request matches, so the whole queue is cancelled.
                return true;
            }
        });
    }
}
