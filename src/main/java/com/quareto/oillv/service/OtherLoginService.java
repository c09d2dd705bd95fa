/*
 * Watches the chat client's connection state and, when this account is kicked offline by another
 * client, wipes local login data and returns the user to the login screen. onCreate registers
 * MyConnectionStatusListener. That listener only logs a successful connection, and on a kick it
 * posts a message to the handler field. The handler then does the cleanup in a fixed order: clear
 * preferences, disconnect and log out of the chat client, delete the local database, launch
 * LoginActivity, then call ExitApplication.
 */
package com.quareto.oillv.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.quareto.oillv.activitys.ExitApplication;
import com.quareto.oillv.activitys.LoginActivity;
import com.quareto.oillv.utils.SPUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;

public class OtherLoginService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start this service.
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        RongIM.getInstance().getRongIMClient();
        // From here on, every connection change reported by the chat client reaches
        // MyConnectionStatusListener.onChanged.
        RongIMClientWrapper.setConnectionStatusListener(new MyConnectionStatusListener());
    }
    private class MyConnectionStatusListener implements RongIMClient.ConnectionStatusListener {
        @Override
        public void onChanged(ConnectionStatus connectionStatus) {
            // Only CONNECTED and KICKED_OFFLINE_BY_OTHER_CLIENT are handled; every other status is
            // ignored.
            switch (connectionStatus) {
                case CONNECTED://连接成功。
                    System.out.println("-------------连接成功");
                    break;
                case KICKED_OFFLINE_BY_OTHER_CLIENT:
                    System.out.println("-----------------掉线");
                    // The cleanup is handed to the handler rather than run inline, so it runs on
                    // the looper the handler was created on. The code 1 is never checked:
                    // handleMessage treats any message the same way.
                    handler.sendEmptyMessage(1);
                    break;
            }
        }
    }
    /**
     * Created without an explicit looper while the service is being constructed, so it uses the
     * looper of the thread that constructs the service.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Constructing SPUtils also replaces the static context that every SPUtils instance
            // uses.
            SPUtils spUtils = new SPUtils(OtherLoginService.this);
            // Empties every preference file in clearSP's list, including the session and token,
            // before the chat logout below.
            spUtils.clearSP();
            RongIMClient.getInstance().disconnect();
            RongIMClient.getInstance().logout();
            // Deletes the app's local database by name from this context.
            OtherLoginService.this.deleteDatabase("person.db");//传入数据库名称。
            Intent intent = new Intent(OtherLoginService.this, LoginActivity.class);
            // NEW_TASK is needed because a Service context has no task of its own to start an
            // activity into.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Sets a boolean extra "other" = true so the login screen can tell this launch apart
            // from a normal start.
            intent.putExtra("other", true);
            startActivity(intent);
            ExitApplication.getInstance().exit();
        }
    };

}
