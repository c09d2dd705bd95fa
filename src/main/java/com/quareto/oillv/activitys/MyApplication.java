/*
 * Application subclass that stores itself as a static singleton when the process starts. At the
 * same point it initialises the image loader with the default configuration, the RongIM client and
 * its event handler. It also holds app-wide state: the customer-service contact fields, a shared
 * list of chosen friends and a bitmap path.
 */
package com.quareto.oillv.activitys;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quareto.oillv.rongyun.RongCloudEvent;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {

    /** 接口地址中标明客户端平台的参数 */
    public static final String ANDROID = "&platform=android";

    /**
     * Set in onCreate, which runs before any activity is created, so activities calling
     * getInstance get this object.
     */
    private static MyApplication instance;
    /** 群发消息选中的好友：mid -> 名字 */
    private static final List<Map<Integer, String>> chooseFriends = new ArrayList<Map<Integer, String>>();
    private static String bmpPath;

    /**
     * The customer-service fields stay null until a caller sets them, and they live only in
     * memory, so a process restart clears them.
     */
    private String kefuMid;
    private String kefuName;
    private String kefuAvatar;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // This must run before any displayImage call, and the activities depend on it being done
        // here.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        RongIM.init(this);
        RongCloudEvent.init(this);
    }

    public static List<Map<Integer, String>> getChooseFriends() {
        return chooseFriends;
    }

    public static void setBmpPath(String path) {
        bmpPath = path;
    }

    public String getKefuMid() {
        return kefuMid;
    }

    public void setKefuMid(String kefuMid) {
        this.kefuMid = kefuMid;
    }

    public String getKefuName() {
        return kefuName;
    }

    public void setKefuName(String kefuName) {
        this.kefuName = kefuName;
    }

    public String getKefuAvatar() {
        return kefuAvatar;
    }

    public void setKefuAvatar(String kefuAvatar) {
        this.kefuAvatar = kefuAvatar;
    }
}
