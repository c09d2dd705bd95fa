/*
 * Part of the replacement backend server (tests and local runs only): the maps of the app's
 * friends area (friend list, people search, friendships, remarks, blacklists, contacts match,
 * customer-service account).
 */
package com.quareto.oillv.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class FriendsApi {

    /** the customer-service account, made from the seed at start */
    static Store.User kefu;

    static void register(ReplacementServer s) {
        Store st = s.store;
        JsonObject k = s.seed.getAsJsonObject("friends").getAsJsonObject("kefu");
        kefu = st.addUser(k.get("mobile").getAsString(), null);
        kefu.nickname = k.get("nickname").getAsString();
        kefu.company = k.get("company").getAsString();
        kefu.des = k.get("des").getAsString();

        s.api("api_friends_get_customer_service", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(kefu.id));
            m.put("name", kefu.nickname);
            m.put("avatar", kefu.avatar);
            return m;
        });

        s.api("api_friends_list", r -> {
            Store.User me = r.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.User u : st.usersSnapshot()) {
                if (Store.setOf(st.friends, me.id).contains(u.id)) {
                    out.add(person(s, me, u));
                }
            }
            return out;
        });

        s.api("api_friends_search", r -> {
            Store.User me = r.intParam("flag", 0) == 1 ? r.user() : null;
            int mid = r.intParam("mid", 0);
            if (r.param("mid") != null) {
                Store.User u = st.userById(mid);
                if (u == null) {
                    throw new ReplacementServer.ApiError(400, "该用户不存在");
                }
                return Collections.singletonList(person(s, me, u));
            }
            int pro = r.intParam("pro", 0), city = r.intParam("city", 0), category = r.intParam("category", 0);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.User u : st.usersSnapshot()) {
                if ((me == null || u.id != me.id) && (pro == 0 || u.pro == pro) && (city == 0 || u.city == city)
                        && (category == 0 || u.category == category)) {
                    out.add(person(s, me, u));
                }
            }
            return r.page(out);
        });

        s.api("api_friends_rand", r -> {
            Store.User me = r.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.User u : st.usersSnapshot()) {
                if (u.id != me.id && status(st, me.id, u.id) == 3) {
                    out.add(person(s, me, u));
                }
            }
            Collections.shuffle(out, new Random());
            return out.subList(0, Math.min(out.size(), Request.PAGE_SIZE));
        });

        s.api("api_friends_handle", r -> {
            Store.User me = r.user();
            Store.User u = target(st, me, r);
            if (r.intParam("sta", 0) == 1) {
                Store.setOf(st.friends, me.id).remove(u.id);
                Store.setOf(st.friends, u.id).remove(me.id);
                return null;
            }
            int status = status(st, me.id, u.id);
            if (status == 1) {
                throw new ReplacementServer.ApiError(400, "对方已经被您拉黑");
            } else if (status == 2) {
                throw new ReplacementServer.ApiError(400, "您已被对方拉黑");
            }
            Store.setOf(st.friends, me.id).add(u.id);
            Store.setOf(st.friends, u.id).add(me.id);
            return null;
        });

        // Blacklisting ends the friendship on both sides; taking someone off the blacklist makes
        // them friends again, as the app shows them (status 0) right after.
        s.api("api_defriend_handle", r -> {
            Store.User me = r.user();
            Store.User u = target(st, me, r);
            Map<String, Object> m = new LinkedHashMap<>();
            if (r.intParam("sta", 0) == 1) {
                Store.setOf(st.blacklists, me.id).remove(u.id);
                if (!Store.setOf(st.blacklists, u.id).contains(me.id)) {
                    Store.setOf(st.friends, me.id).add(u.id);
                    Store.setOf(st.friends, u.id).add(me.id);
                }
                m.put("msg", "已将对方移出黑名单");
            } else {
                Store.setOf(st.blacklists, me.id).add(u.id);
                Store.setOf(st.friends, me.id).remove(u.id);
                Store.setOf(st.friends, u.id).remove(me.id);
                m.put("msg", "已将对方加入黑名单");
            }
            return m;
        });

        s.api("api_defriend_list", r -> {
            Store.User me = r.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.User u : st.usersSnapshot()) {
                if (Store.setOf(st.blacklists, me.id).contains(u.id)) {
                    out.add(person(s, me, u));
                }
            }
            return out;
        });

        s.api("api_friends_mobile", r -> {
            Store.User me = r.user();
            JsonObject numbers = JsonParser.parseString(r.required("friends", "通讯录为空")).getAsJsonObject();
            Set<String> wanted = ConcurrentHashMap.newKeySet();
            for (String key : numbers.keySet()) {
                String n = numbers.get(key).getAsString().replaceAll("[^0-9]", "");
                wanted.add(n.startsWith("86") && n.length() == 13 ? n.substring(2) : n);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.User u : st.usersSnapshot()) {
                if (u.id != me.id && wanted.contains(u.mobile)) {
                    out.add(person(s, me, u));
                }
            }
            if (out.isEmpty()) {
                throw new ReplacementServer.ApiError(400, "通讯录中没有已注册的用户");
            }
            return out;
        });

        s.api("api_friends_add_note_name", r -> {
            Store.User me = r.user();
            int mid = r.intParam("mid", 0);
            if (!Store.setOf(st.friends, me.id).contains(mid)) {
                throw new ReplacementServer.ApiError(400, "你们还不是好友");
            }
            String note = r.param("nickname_note") == null ? "" : r.param("nickname_note").trim();
            Map<Integer, String> mine = st.remarks.computeIfAbsent(me.id, id -> new ConcurrentHashMap<>());
            if (note.isEmpty()) {
                mine.remove(mid);
            } else {
                mine.put(mid, note);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("msg", "备注修改成功");
            return m;
        });
    }

    private static Store.User target(Store st, Store.User me, Request r) throws ReplacementServer.ApiError {
        Store.User u = st.userById(r.intParam("fid", 0));
        if (u == null || u.id == me.id) {
            throw new ReplacementServer.ApiError(400, "该用户不存在");
        }
        return u;
    }

    /** how viewer sees target: 0 friend, 1 viewer blacklisted target, 2 target blacklisted viewer, 3 none */
    static int status(Store st, int viewer, int target) {
        if (Store.setOf(st.blacklists, viewer).contains(target)) {
            return 1;
        } else if (Store.setOf(st.blacklists, target).contains(viewer)) {
            return 2;
        }
        return Store.setOf(st.friends, viewer).contains(target) ? 0 : 3;
    }

    /** a user as the app's people JSON (SortModel), seen by viewer (null: a guest) */
    static Map<String, Object> person(ReplacementServer s, Store.User viewer, Store.User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("mid", u.id);
        m.put("nickname", u.nickname);
        m.put("avatar", u.avatar);
        m.put("sex", u.sex);
        m.put("company", u.company);
        String pro = Regions.name(u.pro), city = Regions.name(u.city);
        m.put("address", (pro == null ? "" : pro) + (city == null || city.equals(pro) ? "" : " " + city));
        m.put("status", viewer == null ? 3 : status(s.store, viewer.id, u.id));
        JsonObject categories = s.seed.getAsJsonObject("account").getAsJsonObject("categories");
        String key = String.valueOf(u.category);
        m.put("category", categories.has(key) ? categories.get(key).getAsString() : "");
        m.put("desc", u.des);
        String note = viewer == null ? null : s.store.remarks.getOrDefault(viewer.id, Collections.emptyMap()).get(u.id);
        m.put("nickname_note", note == null ? "" : note);
        m.put("mobile", u.mobile);
        return m;
    }
}
