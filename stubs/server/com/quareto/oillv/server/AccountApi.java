/*
 * Part of the replacement backend server (tests and local runs only): the maps of the app's
 * account area.
 */
package com.quareto.oillv.server;

import com.google.gson.JsonElement;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class AccountApi {

    private static final Random RANDOM = new Random();

    static void register(ReplacementServer s) {
        // the SMS code goes to the phone (here: the JVM's properties, readable with lastCode);
        // the app checks the typed code against the signature; a reset sends it, checked here
        s.api("api_user_sms", r -> {
            String mobile = r.required("mobile", "手机号不能为空");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            System.setProperty("oillv.sms." + mobile, code);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("mobile", mobile);
            data.put("timestamp", timestamp);
            data.put("signature", twoMd5(mobile + timestamp + code));
            return data;
        });
        s.api("api_user_register", r -> {
            String mobile = r.required("mobile", "手机号不能为空");
            checkSignature(r, mobile);
            if (s.store.userByMobile(mobile) != null) {
                throw new ReplacementServer.ApiError(400, "该手机号已注册");
            }
            Store.User u = s.store.addUser(mobile, r.required("pwd", "密码不能为空"));
            u.nickname = r.required("nickname", "昵称不能为空");
            u.sex = r.intParam("sex", 1);
            u.company = r.params.getOrDefault("company", "");
            u.category = r.intParam("category", 0);
            u.pro = r.intParam("pro", 0);
            u.city = r.intParam("city", 0);
            u.area = r.intParam("area", 0);
            return null;
        });
        s.api("api_user_login", r -> {
            Store.User u = s.store.userByMobile(r.required("mobile", "手机号不能为空"));
            if (u == null) {
                throw new ReplacementServer.ApiError(400, "该手机号未注册");
            }
            if (!u.pwd.equals(r.param("pwd"))) {
                throw new ReplacementServer.ApiError(400, "密码错误");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("plum_session_api", s.store.login(u));
            data.put("login_msg", "登录成功");
            data.put("uid", u.id);
            return data;
        });
        s.api("api_user_find_pwd", r -> {
            String mobile = r.required("keyword", "手机号不能为空");
            checkSignature(r, mobile);
            if (lastCode(mobile) == null || !lastCode(mobile).equals(r.param("code"))) {
                throw new ReplacementServer.ApiError(400, "验证码错误");
            }
            Store.User u = s.store.userByMobile(mobile);
            if (u == null) {
                throw new ReplacementServer.ApiError(400, "该手机号未注册");
            }
            u.pwd = r.required("pwd", "密码不能为空");
            return null;
        });
        s.api("api_user_category", r -> categories(s));
        s.api("api_member_get_info", r -> person(s, r.user()));
        s.api("api_member_service", r -> Collections.singletonMap("token", RongApi.tokenFor(r.user())));
    }

    /** the code last sent by SMS to the number, as its owner reads it */
    public static String lastCode(String mobile) {
        return System.getProperty("oillv.sms." + mobile);
    }

    /** company category id -> name, in the seed's order */
    public static Map<String, String> categories(ReplacementServer s) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : s.seed.getAsJsonObject("account").getAsJsonObject("categories").entrySet()) {
            out.put(e.getKey(), e.getValue().getAsString());
        }
        return out;
    }

    /** the user's profile under the keys of the app's person table */
    static Map<String, Object> person(ReplacementServer s, Store.User u) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", u.id);
        p.put("nickname", u.nickname);
        p.put("avatar", u.avatar);
        p.put("sex", u.sex);
        p.put("pro", u.pro);
        p.put("city", u.city);
        p.put("area", u.area);
        p.put("p_name", regionName(u.pro));
        p.put("c_name", regionName(u.city));
        p.put("a_name", regionName(u.area));
        p.put("company", u.company);
        p.put("des", u.des);
        p.put("category", u.category);
        p.put("category_name", categories(s).getOrDefault(String.valueOf(u.category), ""));
        return p;
    }

    private static String regionName(int id) {
        String name = Regions.name(id);
        return name == null ? "" : name;
    }

    /** register and reset carry signature = md5(md5(timestamp + mobile)) */
    private static void checkSignature(Request r, String mobile) throws ReplacementServer.ApiError {
        if (!twoMd5(r.params.getOrDefault("timestamp", "") + mobile).equals(r.param("signature"))) {
            throw new ReplacementServer.ApiError(400, "签名错误");
        }
    }

    static String twoMd5(String s) {
        return md5(md5(s));
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
