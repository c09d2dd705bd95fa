/*
 * Part of the replacement backend server (tests and local runs only): the maps of the app's
 * chat area (groups and their members).
 */
package com.quareto.oillv.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

class ChatApi {

    /** a group; the owner is the first member */
    static class Group {
        String id;
        String name;
        String brief;
        String img;
        int pro;
        int city;
        int category;
        int owner;
        final Set<Integer> members = new LinkedHashSet<>();
    }

    static final List<Group> groups = new CopyOnWriteArrayList<>();

    static void register(ReplacementServer s) {
        // the IM stand-in delivers a group message to the members kept here, as an app server keeps
        // the IM service's groups in step with its own
        s.page("/rong/group", (rest, r) -> {
            List<String> members = new ArrayList<>();
            for (Group g : groups) {
                if (g.id.equals(r.param("id"))) {
                    g.members.forEach(id -> members.add("\"" + id + "\""));
                }
            }
            return "{\"ec\":200,\"em\":\"成功\",\"data\":{\"members\":" + members + "}}";
        });
        // the group avatar: kept like every upload, answered with its path relative to the server
        s.api("api_img_upload", r -> {
            Map.Entry<String, byte[]> file = r.files.get("file");
            if (file == null || file.getValue().length == 0) {
                throw new ReplacementServer.ApiError(400, "上传失败");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("path", s.store.saveUpload(file.getKey(), file.getValue()).substring(s.baseUrl.length()));
            return data;
        });
        s.api("api_plugin_create_group", r -> {
            Store.User me = r.user();
            Group g = new Group();
            g.name = r.required("name", "请输入群名称");
            g.brief = r.params.getOrDefault("brief", "");
            g.img = r.param("img");
            g.pro = r.intParam("pro", 0);
            g.city = r.intParam("city", 0);
            g.category = r.intParam("category", 0);
            g.owner = me.id;
            g.id = String.valueOf(s.store.newId());
            g.members.add(me.id);
            for (String id : r.params.getOrDefault("ids", "").split(",")) {
                if (!id.trim().isEmpty() && s.store.userById(Integer.parseInt(id.trim())) != null) {
                    g.members.add(Integer.parseInt(id.trim()));
                }
            }
            groups.add(g);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", g.id);
            return data;
        });
        s.api("api_search_group", r -> {
            r.user();
            int pro = r.intParam("pro", 0), city = r.intParam("city", 0), category = r.intParam("category", 0);
            String keyword = r.params.getOrDefault("keyword", "").trim();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Group g : groups) {
                if ((pro == 0 || g.pro == pro) && (city == 0 || g.city == city) && (category == 0 || g.category == category)
                        && (keyword.isEmpty() || g.name.contains(keyword) || g.id.equals(keyword))) {
                    rows.add(row(s, g));
                }
            }
            return r.page(rows);
        });
        s.api("api_my_group", r -> {
            Store.User me = r.user();
            List<Map<String, Object>> mine = new ArrayList<>(), join = new ArrayList<>();
            for (Group g : groups) {
                if (g.owner == me.id) {
                    mine.add(row(s, g));
                } else if (g.members.contains(me.id)) {
                    join.add(row(s, g));
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("mine", mine);
            data.put("join", join);
            return data;
        });
        s.api("api_chat_group_info", r -> {
            Store.User me = r.user();
            Group g = group(r.param("id"));
            List<String> user = new ArrayList<>();
            for (int id : g.members) {
                user.add(s.store.userById(id).avatar);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("img", img(s, g));
            data.put("name", g.name);
            data.put("code", g.id);
            data.put("brief", g.brief);
            data.put("num", g.members.size());
            data.put("identity", g.owner == me.id ? 1 : g.members.contains(me.id) ? 2 : 0);
            data.put("user", user);
            return data;
        });
        s.api("api_apply_join_group", r -> {
            Store.User me = r.user();
            Group g = group(r.param("gid"));
            if (!g.members.add(me.id)) {
                throw new ReplacementServer.ApiError(400, "你已经是群成员了", new LinkedHashMap<>());
            }
            return new ReplacementServer.Answer("已加入该群", null);
        });
        s.api("api_chat_query_group_user", r -> {
            Store.User me = r.user();
            Group g = group(r.param("gid"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int id : g.members) {
                Store.User u = s.store.userById(id);
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("mid", String.valueOf(u.id));
                p.put("nickname", u.nickname);
                p.put("avatar", u.avatar);
                p.put("group_card", "");
                p.put("identity", id == g.owner ? "1" : "2");
                p.put("company", u.company);
                p.put("nickname_note", s.store.remarks.getOrDefault(me.id, Map.of()).getOrDefault(id, ""));
                rows.add(p);
            }
            return rows;
        });
        s.api("api_chat_quit_group", r -> {
            Store.User me = r.user();
            Group g = group(r.param("gid"));
            if (g.owner == me.id) {
                throw new ReplacementServer.ApiError(400, "群主不能退出群，请解散该群", new LinkedHashMap<>());
            }
            if (!g.members.remove(me.id)) {
                throw new ReplacementServer.ApiError(400, "你不是该群成员", new LinkedHashMap<>());
            }
            return null;
        });
        s.api("api_chat_group_dismiss", r -> {
            Store.User me = r.user();
            Group g = group(r.param("id"));
            if (g.owner != me.id) {
                throw new ReplacementServer.ApiError(400, "只有群主可以解散该群", new LinkedHashMap<>());
            }
            groups.remove(g);
            return null;
        });
    }

    static Group group(String id) throws ReplacementServer.ApiError {
        for (Group g : groups) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        throw new ReplacementServer.ApiError(400, "该群不存在或已解散", new LinkedHashMap<>());
    }

    /** the group as the app's GroupBean reads it */
    static Map<String, Object> row(ReplacementServer s, Group g) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", g.id);
        row.put("name", g.name);
        row.put("img", img(s, g));
        row.put("province", Objects.toString(Regions.name(g.pro), ""));
        row.put("city", Objects.toString(Regions.name(g.city), ""));
        row.put("category", AccountApi.categories(s).getOrDefault("" + g.category, ""));
        return row;
    }

    /** the avatar is stored as the upload's relative path and served absolute */
    static String img(ReplacementServer s, Group g) {
        return g.img == null || g.img.isEmpty() ? "" : s.baseUrl + g.img;
    }
}
