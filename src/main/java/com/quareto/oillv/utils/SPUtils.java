/*
 * Stores user and app settings in SharedPreferences, with each setting in its own preferences file
 * under a single key. Writes use commit(), which writes to disk synchronously on the calling
 * thread; its result is ignored. Instance methods read the static context, and every constructor
 * call replaces it for all instances. The read-id helpers take their context as a parameter
 * instead. clearSP empties thirteen of the files on logout; "launch" and "infodistrub" are left
 * out, so the launch picture and the info setting survive it.
 */
package com.quareto.oillv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 共享参数的存储与获取
 */
public class SPUtils {

    /**
     * Shared by every instance and kept until the next constructor call replaces it.
     */
    public static Context context;


    public SPUtils(Context context) {
        SPUtils.context = context;
    }

    /**
     * 保存session
     *
     * @param session jsessionid
     */
    public void savePlumSession(String session) {
        SharedPreferences preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("session_id", session);
        // commit blocks until the value is on disk; its boolean result is discarded here and in
        // every other setter.
        editor.commit();
    }

    /**
     * 获取session_id
     *
     * @return session
     */
    public String takePlumSession() {
        SharedPreferences preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        // Returns null when nothing was saved or after clearSP.
        String values = preferences.getString("session_id", null);
        return values;
    }

    /**
     * 保存上传的方式
     *
     * @param upload
     */
    public void saveUploadType(int upload) {
        SharedPreferences preferences = context.getSharedPreferences("upload", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("uploadType", upload);
        editor.commit();
    }


    /**
     * 获取上传方式
     *
     * @return 上传方式，默认为1
     */
    public int takeUploadType() {
        SharedPreferences preferences = context.getSharedPreferences("upload", Context.MODE_PRIVATE);
        // Returns 1 when unset, including after clearSP.
        int values = preferences.getInt("uploadType", 1);
        return values;
    }

    /**
     * 保存用户头像
     *
     * @param avatar
     */
    public void saveUserAvatar(String avatar) {
        SharedPreferences preferences = context.getSharedPreferences("userAvatar", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_avatar", avatar);
        editor.commit();
    }


    /**
     * 获取用户头像
     *
     * @return
     */
    public String takeUserAvatar() {
        SharedPreferences preferences = context.getSharedPreferences("userAvatar", Context.MODE_PRIVATE);
        // Returns null when unset.
        String values = preferences.getString("user_avatar", null);
        return values;
    }


    /**
     * 存值,用#分隔,读值,用#分割成数组
     */
    public  static void saveReadId(Context context, String currentID){
        SharedPreferences sp = context.getSharedPreferences("cacheUtils", Context.MODE_PRIVATE);
        // The read ids live in one "#"-joined string under "readId", defaulting to empty.
        String cacheReadID = sp.getString("readId", "");
        //保存
        String newReadId = "";
        // The first id is stored bare and later ones are appended after "#", e.g. "" then "12"
        // then "12#34". Duplicates are not checked, so saving 12 again gives "12#34#12".
        if (TextUtils.isEmpty(cacheReadID)) {
            newReadId = currentID;
        }
        else {
            newReadId = cacheReadID + "#" + currentID;
        }
        sp.edit().putString("readId", newReadId).commit();
    }
    /**
     * 读
     */
    public  static  List<String> getReadID(Context context){
        List<String> readIdList = new ArrayList<>();
        SharedPreferences sp = context.getSharedPreferences("cacheUtils", Context.MODE_PRIVATE);
        String cacheReadID = sp.getString("readId", "");
        // Example: "12#34" splits into ["12", "34"]. An empty stored value splits into one empty
        // string, so the list is [""] rather than empty. An id containing "#" comes back as
        // separate pieces.
        String[] cacheReadIdArray = cacheReadID.split("#");
        for (int i = 0; i < cacheReadIdArray.length; i++) {
            readIdList.add(cacheReadIdArray[i]);
        }
        return readIdList;
    }


    /**
     * 保存是否是第一次登陆的标记
     */
    public void saveUserFlag(boolean isFirst) {
        SharedPreferences preferences__login = context.getSharedPreferences("flag", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_login = preferences__login.edit();
        editor_login.putBoolean("isFirst", isFirst);
        editor_login.commit();
    }

    /**
     * 获取是否是第一次登陆的标记
     */
    public boolean takeUserflag() {
        SharedPreferences preferences = context.getSharedPreferences("flag", Context.MODE_PRIVATE);
        // Defaults to false when unset.
        boolean isFirst = preferences.getBoolean("isFirst",false);
        return isFirst;
    }

    /**
     * 保存登陆的用户token
     */
    public void saveToken(String token) {
        SharedPreferences preferences_login = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_login = preferences_login.edit();
        // Passing null removes the key, so takeToken then returns null.
        editor_login.putString("token",token);
        editor_login.commit();
    }
    /**
     * 获取登陆的用户token
     */
    public String takeToken() {
        SharedPreferences preferences = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        // Returns null when no token is stored or after clearSP.
        String token = preferences.getString("token",null);
        return token;
    }
    /**
     * 保存用户的性别
     */
    public void saveSex(boolean sex) {
        SharedPreferences preferences_login = context.getSharedPreferences("sex", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_login = preferences_login.edit();
        editor_login.putBoolean("sex",sex);
        editor_login.commit();
    }
    /**
     * 获取用户的性别
     */
    public boolean takeSex() {
        SharedPreferences preferences = context.getSharedPreferences("sex", Context.MODE_PRIVATE);
        // Defaults to true when unset, unlike the other boolean getters.
        boolean sex = preferences.getBoolean("sex",true);
        return sex;
    }
    /**
     * 保存用户是否设置
     */
    public void saveDistrub(boolean setting) {
        SharedPreferences preferences_login = context.getSharedPreferences("distrub", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_login = preferences_login.edit();
        editor_login.putBoolean("setting",setting);
        editor_login.commit();
    }
    /**
     * 获取用户是否设置
     */
    public boolean takeDistrub() {
        SharedPreferences preferences = context.getSharedPreferences("distrub", Context.MODE_PRIVATE);
        // Defaults to false.
        boolean setting = preferences.getBoolean("setting",false);
        return setting;
    }
    /**
     * 保存收到信息的情况
     */
    public void saveInfoDistrub(boolean infoState) {
        SharedPreferences preferences_login = context.getSharedPreferences("infodistrub", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_login = preferences_login.edit();
        editor_login.putBoolean("infostate",infoState);
        editor_login.commit();
    }
    /**
     * 获取收到信息的情况
     */
    public boolean takeInfoDistrub() {
        SharedPreferences preferences = context.getSharedPreferences("infodistrub", Context.MODE_PRIVATE);
        // Defaults to false; this file is not in clearSP's list, so the value survives logout.
        boolean infoState = preferences.getBoolean("infostate",false);
        return infoState;
    }
    /**
     * 保存加载页地址
     */
    public void saveLaunchPic(String launchPic) {
        SharedPreferences preferences_login = context.getSharedPreferences("launch", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_login = preferences_login.edit();
        editor_login.putString("img",launchPic);
        editor_login.commit();
    }
    /**
     * 获取加载页地址
     */
    public String takeLaunchPic() {
        SharedPreferences preferences = context.getSharedPreferences("launch", Context.MODE_PRIVATE);
        // Defaults to ""; the "launch" file is not cleared by clearSP.
        String launchPic = preferences.getString("img","");
        return launchPic;
    }
    /**
     * 保存匹配时间
     */
    public void saveNumber(String matchTime) {
        SharedPreferences preferences_login = context.getSharedPreferences("number", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_login = preferences_login.edit();
        // Stored in the "number" file under key "time", which takeMatchTime reads back.
        editor_login.putString("time",matchTime);
        editor_login.commit();
    }
    /**
     * 获取匹配时间
     */
    public String takeMatchTime() {
        SharedPreferences preferences = context.getSharedPreferences("number", Context.MODE_PRIVATE);
        String matchTime = preferences.getString("time","");
        return matchTime;
    }
    /**
     * 保存城市id
     */
    public void saveCityId(String id) {
        SharedPreferences preferences_login = context.getSharedPreferences("cityid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_login = preferences_login.edit();
        editor_login.putString("city_id",id);
        editor_login.commit();
    }

    /**
     * 获取城市id
     */
    public String getCityId() {
        SharedPreferences preferences = context.getSharedPreferences("cityid", Context.MODE_PRIVATE);
        // The city and category getters all default to "" when unset.
        String id = preferences.getString("city_id","");
        return id;
    }

    /**
     * 保存城市name
     */
    public void saveCityName(String city_name) {
        SharedPreferences preferences_login = context.getSharedPreferences("cityname", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_login = preferences_login.edit();
        editor_login.putString("city_name",city_name);
        editor_login.commit();
    }

    /**
     * 获取城市name
     */
    public String getCityName() {
        SharedPreferences preferences = context.getSharedPreferences("cityname", Context.MODE_PRIVATE);
        String city_name = preferences.getString("city_name","");
        return city_name;
    }
    /**
     * 保存染坊种类id
     */
    public void saveCategoryId(String id) {
        SharedPreferences preferences_login = context.getSharedPreferences("categoryid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_login = preferences_login.edit();
        editor_login.putString("category_id",id);
        editor_login.commit();
    }

    /**
     * 获取染坊id
     */
    public String getCategoryId() {
        SharedPreferences preferences = context.getSharedPreferences("categoryid", Context.MODE_PRIVATE);
        String id = preferences.getString("category_id","");
        return id;
    }
    /**
     * 保存染坊种类name
     */
    public void saveCategoryName(String category_name) {
        SharedPreferences preferences_login = context.getSharedPreferences("categoryname", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_login = preferences_login.edit();
        editor_login.putString("category_name",category_name);
        editor_login.commit();
    }

    /**
     * 获取染坊name
     */
    public String getCategoryName() {
        SharedPreferences preferences = context.getSharedPreferences("categoryname", Context.MODE_PRIVATE);
        String category_name = preferences.getString("category_name","");
        return category_name;
    }
    /**
     * 清除缓存的sp文件
     */
    public void clearSP() {
        // Each file is cleared with its own clear() and commit(), giving thirteen synchronous
        // writes. A new preferences file is wiped on logout only if a block for it is added here.
        SharedPreferences preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();

        SharedPreferences preferences1 = context.getSharedPreferences("upload", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = preferences1.edit();
        editor1.clear();
        editor1.commit();

        SharedPreferences preferences2 = context.getSharedPreferences("userAvatar", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = preferences2.edit();
        editor2.clear();
        editor2.commit();

        SharedPreferences preferences3 = context.getSharedPreferences("flag", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor3 = preferences3.edit();
        editor3.clear();
        editor3.commit();

        SharedPreferences preferences4 = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor4 = preferences4.edit();
        editor4.clear();
        editor4.commit();

        SharedPreferences preferences5 = context.getSharedPreferences("sex", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor5 = preferences5.edit();
        editor5.clear();
        editor5.commit();

        SharedPreferences preferences6 = context.getSharedPreferences("distrub", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor6 = preferences6.edit();
        editor6.clear();
        editor6.commit();

        SharedPreferences preferences7 = context.getSharedPreferences("number", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor7 = preferences7.edit();
        editor7.clear();
        editor7.commit();

        // Clearing cacheUtils makes getReadID return [""] afterwards.
        SharedPreferences preferences8 = context.getSharedPreferences("cacheUtils", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor8 = preferences8.edit();
        editor8.clear();
        editor8.commit();

        SharedPreferences preferences9 = context.getSharedPreferences("categoryid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor9 = preferences9.edit();
        editor9.clear();
        editor9.commit();

        SharedPreferences preferences10 = context.getSharedPreferences("cityname", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor10= preferences10.edit();
        editor10.clear();
        editor10.commit();

        SharedPreferences preferences11 = context.getSharedPreferences("categoryname", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor11= preferences11.edit();
        editor11.clear();
        editor11.commit();

        SharedPreferences preferences12 = context.getSharedPreferences("cityid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor12= preferences12.edit();
        editor12.clear();
        editor12.commit();
    }
}
