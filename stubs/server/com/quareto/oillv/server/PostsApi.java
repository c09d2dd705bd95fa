/*
 * Part of the replacement backend server (tests and local runs only): the maps of the app's
 * posts area. Posts, likes, comments, replies, reports and unread notices are kept in memory.
 */
package com.quareto.oillv.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class PostsApi {

    static class Post {
        int pid;
        int mid;
        String content;
        List<String> pimg = new ArrayList<>();
        long time;
        final Set<Integer> likes = Collections.synchronizedSet(new LinkedHashSet<>());
        final List<Comment> comments = new CopyOnWriteArrayList<>();
    }

    static class Comment {
        int id;
        int mid;
        int cId;
        String content;
        long time;
    }

    static class Report {
        int pid;
        int mid;
        String content;
    }

    /** newest first */
    static final List<Post> posts = new CopyOnWriteArrayList<>();
    static final List<Report> reports = new CopyOnWriteArrayList<>();
    /** user id -> (post id -> unread comments and replies addressed to the user on that post) */
    static final Map<Integer, Map<Integer, Integer>> unread = new ConcurrentHashMap<>();
    /** user id -> post ids with comments or replies addressed to the user, latest first */
    static final Map<Integer, List<Integer>> noticed = new ConcurrentHashMap<>();

    private static ReplacementServer server;

    static void register(ReplacementServer s) {
        server = s;
        s.api("api_post_public", PostsApi::publish);
        s.api("api_post_list", PostsApi::list);
        s.api("api_post_search", PostsApi::search);
        s.api("api_post_like", PostsApi::like);
        s.api("api_post_comment", PostsApi::comment);
        s.api("api_post_comment_list", PostsApi::commentList);
        s.api("api_post_delete", PostsApi::delete);
        s.api("api_post_report", PostsApi::report);
        s.api("api_post_noRead", r -> number(r.user(), true));
        s.api("api_post_have_common_noRead", r -> number(r.user(), false));
        s.api("api_post_changeRead", PostsApi::read);
        s.api("api_post_have_common_list", PostsApi::noticeList);
        s.api("api_img_upload", PostsApi::uploadOne);
        s.api("api_img_uploads", PostsApi::uploadMany);
        s.page("/post/details/id/", (rest, r) -> {
            Post p = post(rest);
            Store.User u = s.store.userById(p.mid);
            return "<html><head><meta charset=\"utf-8\"><title>" + esc(u.nickname) + "</title></head><body><h3>"
                    + esc(u.nickname) + "</h3><p>" + esc(p.content) + "</p></body></html>";
        });
    }

    private static Object publish(Request r) throws ReplacementServer.ApiError {
        Store.User u = r.user();
        Post p = new Post();
        p.content = r.param("content") == null ? "" : r.param("content").trim();
        String pimg = r.param("pimg");
        if (pimg != null && !pimg.trim().isEmpty()) {
            for (JsonElement e : JsonParser.parseString(pimg).getAsJsonArray()) {
                p.pimg.add(e.getAsString());
            }
        }
        if (p.content.isEmpty() && p.pimg.isEmpty()) {
            throw new ReplacementServer.ApiError(400, "请输入内容或选择图片");
        }
        p.pid = server.store.newId();
        p.mid = u.id;
        p.time = System.currentTimeMillis();
        posts.add(0, p);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("msg", "发布成功");
        out.put("pid", p.pid);
        return out;
    }

    /** type 0 mine, 1 mine and my friends', 2 my city's; 3 (no session needed) everyone's, filtered as a search */
    private static Object list(Request r) throws ReplacementServer.ApiError {
        int type = r.intParam("type", 3);
        if (type == 3) {
            return search(r);
        }
        Store.User me = r.user();
        List<Post> out = new ArrayList<>();
        for (Post p : posts) {
            Store.User a = server.store.userById(p.mid);
            boolean take = type == 0 && p.mid == me.id
                    || type == 1 && (p.mid == me.id || Store.setOf(server.store.friends, me.id).contains(p.mid))
                    || type == 2 && me.city != 0 && a.city == me.city;
            if (take) {
                out.add(p);
            }
        }
        return json(r.page(out), me);
    }

    /** mid: one author's posts; else the author's category, province and city (0 = any) */
    private static Object search(Request r) throws ReplacementServer.ApiError {
        int mid = r.intParam("mid", 0);
        int category = r.intParam("category", 0);
        int pro = r.intParam("pro", 0);
        int city = r.intParam("city", 0);
        List<Post> out = new ArrayList<>();
        for (Post p : posts) {
            Store.User a = server.store.userById(p.mid);
            boolean take = r.params.containsKey("mid") ? p.mid == mid
                    : (category == 0 || a.category == category) && (pro == 0 || a.pro == pro) && (city == 0 || a.city == city);
            if (take) {
                out.add(p);
            }
        }
        return json(r.page(out), r.userOrNull());
    }

    private static Object like(Request r) throws ReplacementServer.ApiError {
        Store.User u = r.user();
        Post p = post(r.param("pid"));
        if (r.intParam("like", 1) == 1) {
            p.likes.add(u.id);
        } else {
            p.likes.remove(u.id);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("count", p.likes.size());
        out.put("like_str", likeStr(p));
        return out;
    }

    private static Object comment(Request r) throws ReplacementServer.ApiError {
        Store.User u = r.user();
        Post p = post(r.param("p_id"));
        // the app url-encodes the text before the form encoding
        String text = ReplacementServer.decode(r.required("comment", "评论内容不能为空")).trim();
        if (text.isEmpty()) {
            throw new ReplacementServer.ApiError(400, "评论内容不能为空");
        }
        Comment c = new Comment();
        c.cId = r.intParam("c_id", 0);
        Comment to = c.cId == 0 ? null : comment(p, c.cId);
        c.id = server.store.newId();
        c.mid = u.id;
        c.content = text;
        c.time = System.currentTimeMillis();
        p.comments.add(c);
        notice(p.mid, u.id, p.pid);
        if (to != null && to.mid != p.mid) {
            notice(to.mid, u.id, p.pid);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("msg", to == null ? "评论成功" : "回复成功");
        return out;
    }

    private static Object commentList(Request r) throws ReplacementServer.ApiError {
        Post p = post(r.param("pid"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Comment c : p.comments) {
            Store.User a = server.store.userById(c.mid);
            Comment to = c.cId == 0 ? null : comment(p, c.cId);
            List<Map<String, Object>> replies = new ArrayList<>();
            for (Comment rc : p.comments) {
                if (rc.cId == c.id) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("reply_name", server.store.userById(rc.mid).nickname);
                    m.put("nickname", a.nickname);
                    m.put("reply_content", rc.content);
                    replies.add(m);
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", c.id);
            m.put("nikename", a.nickname);
            m.put("c_id", c.cId);
            m.put("content", c.content);
            m.put("createtime", time(c.time));
            m.put("mid", c.mid);
            m.put("head", a.avatar);
            m.put("replyName", to == null ? "" : server.store.userById(to.mid).nickname);
            m.put("reply", replies);
            out.add(m);
        }
        return out;
    }

    private static Object delete(Request r) throws ReplacementServer.ApiError {
        Store.User u = r.user();
        Post p = post(r.param("pid"));
        if (p.mid != u.id) {
            throw new ReplacementServer.ApiError(400, "只能删除自己的帖子");
        }
        posts.remove(p);
        for (Map<Integer, Integer> m : unread.values()) {
            m.remove(p.pid);
        }
        for (List<Integer> l : noticed.values()) {
            l.remove((Integer) p.pid);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("msg", "删除成功");
        return out;
    }

    private static Object report(Request r) throws ReplacementServer.ApiError {
        Report rep = new Report();
        rep.mid = r.user().id;
        rep.pid = post(r.param("pid")).pid;
        rep.content = r.required("content", "举报内容不能为空");
        reports.add(rep);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("msg", "举报成功");
        return out;
    }

    /** unread comments and replies: on my own posts only, or on every post */
    private static Object number(Store.User u, boolean ownOnly) {
        int n = 0;
        for (Map.Entry<Integer, Integer> e : unreadOf(u.id).entrySet()) {
            Post p = postOrNull(e.getKey());
            if (p != null && (!ownOnly || p.mid == u.id)) {
                n += e.getValue();
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("number", n);
        return out;
    }

    private static Object read(Request r) throws ReplacementServer.ApiError {
        Store.User u = r.user();
        unreadOf(u.id).remove(post(r.param("pid")).pid);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("msg", "成功");
        return out;
    }

    /** posts with comments or replies addressed to me, latest first, no paging */
    private static Object noticeList(Request r) throws ReplacementServer.ApiError {
        Store.User u = r.user();
        List<Post> out = new ArrayList<>();
        for (int pid : noticed.getOrDefault(u.id, Collections.emptyList())) {
            Post p = postOrNull(pid);
            if (p != null) {
                out.add(p);
            }
        }
        if (out.isEmpty()) {
            throw new ReplacementServer.ApiError(400, "暂无评论回复");
        }
        return json(out, u);
    }

    private static Object uploadOne(Request r) throws ReplacementServer.ApiError {
        List<String> paths = upload(r);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("path", paths.get(0));
        return out;
    }

    private static Object uploadMany(Request r) throws ReplacementServer.ApiError {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("path", upload(r));
        return out;
    }

    /** keeps every uploaded file; paths are relative to the server's address */
    private static List<String> upload(Request r) throws ReplacementServer.ApiError {
        if (r.files.isEmpty()) {
            throw new ReplacementServer.ApiError(400, "请选择图片");
        }
        List<String> paths = new ArrayList<>();
        for (String field : new java.util.TreeSet<>(r.files.keySet())) {
            Map.Entry<String, byte[]> f = r.files.get(field);
            paths.add(server.store.saveUpload(f.getKey(), f.getValue()).substring(server.baseUrl.length()));
        }
        return paths;
    }

    private static void notice(int to, int from, int pid) {
        if (to == from) {
            return;
        }
        unreadOf(to).merge(pid, 1, Integer::sum);
        List<Integer> l = noticed.computeIfAbsent(to, k -> new CopyOnWriteArrayList<>());
        l.remove((Integer) pid);
        l.add(0, pid);
    }

    private static Map<Integer, Integer> unreadOf(int id) {
        return unread.computeIfAbsent(id, k -> new ConcurrentHashMap<>());
    }

    private static Post postOrNull(int pid) {
        for (Post p : posts) {
            if (p.pid == pid) {
                return p;
            }
        }
        return null;
    }

    private static Post post(String pid) throws ReplacementServer.ApiError {
        Post p;
        try {
            p = postOrNull(Integer.parseInt(pid.trim()));
        } catch (RuntimeException e) {
            p = null;
        }
        if (p == null) {
            throw new ReplacementServer.ApiError(400, "帖子不存在");
        }
        return p;
    }

    private static Comment comment(Post p, int id) throws ReplacementServer.ApiError {
        for (Comment c : p.comments) {
            if (c.id == id) {
                return c;
            }
        }
        throw new ReplacementServer.ApiError(400, "评论不存在");
    }

    /** the posts as the app's TieZiBean JSON, seen by the given user (null: a guest) */
    private static List<Map<String, Object>> json(List<Post> list, Store.User me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Post p : list) {
            Store.User a = server.store.userById(p.mid);
            List<String> names = new ArrayList<>();
            for (int id : new ArrayList<>(p.likes)) {
                names.add(server.store.userById(id).nickname);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("pid", String.valueOf(p.pid));
            m.put("mid", String.valueOf(p.mid));
            m.put("nickname", a.nickname);
            m.put("nickname_note", me == null ? "" : server.store.remarks.getOrDefault(me.id, Collections.emptyMap()).getOrDefault(a.id, ""));
            m.put("avatar", a.avatar);
            m.put("time", time(p.time));
            m.put("content", p.content);
            m.put("category", categoryName(a.category));
            m.put("company", a.company);
            m.put("address", address(a));
            m.put("like", String.valueOf(p.likes.size()));
            m.put("comment", String.valueOf(p.comments.size()));
            m.put("mylike", me != null && p.likes.contains(me.id) ? 1 : 0);
            m.put("no_read", me == null ? 0 : unreadOf(me.id).getOrDefault(p.pid, 0));
            m.put("pimg", p.pimg);
            m.put("like_name", names);
            m.put("like_str", likeStr(p));
            out.add(m);
        }
        return out;
    }

    /** the likers as links the detail screen opens (href "id:<mid>") */
    private static String likeStr(Post p) {
        StringBuilder sb = new StringBuilder();
        for (int id : new ArrayList<>(p.likes)) {
            sb.append(sb.length() == 0 ? "" : "、").append("<a style=\"color:#01aef2;text-decoration:none\" href=\"id:")
                    .append(id).append("\">").append(esc(server.store.userById(id).nickname)).append("</a>");
        }
        return sb.toString();
    }

    static String categoryName(int id) {
        JsonObject cats = server.seed.getAsJsonObject("account").getAsJsonObject("categories");
        return cats.has(String.valueOf(id)) ? cats.get(String.valueOf(id)).getAsString() : "";
    }

    /** "province-city" of the user's region ids */
    static String address(Store.User u) {
        String pro = Regions.name(u.pro);
        String city = Regions.name(u.city);
        return pro == null ? "" : city == null ? pro : pro + "-" + city;
    }

    private static String time(long t) {
        long min = (System.currentTimeMillis() - t) / 60000;
        if (min < 1) {
            return "刚刚";
        } else if (min < 60) {
            return min + "分钟前";
        } else if (min < 24 * 60) {
            return min / 60 + "小时前";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(t));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
