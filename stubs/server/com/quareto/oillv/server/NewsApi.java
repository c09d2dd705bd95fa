/*
 * Part of the replacement backend server (tests and local runs only): the maps of the app's
 * news area: company news and flash news (from the seed) with the comments users make on them,
 * their detail pages, and the price quotations (from the seed) with their filters.
 */
package com.quareto.oillv.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NewsApi {

    /** a news or flash news item; comments are what users sent, newest first */
    public static class Item {
        public int id;
        public String title;
        public String desc;
        public String time;
        public String body;
        public final List<Map<String, Object>> comments = new CopyOnWriteArrayList<>();
    }

    /** company news and flash news, newest first, as the operator entered them */
    public static final List<Item> news = new CopyOnWriteArrayList<>();
    public static final List<Item> flash = new CopyOnWriteArrayList<>();
    private static JsonObject quotation;

    static void register(ReplacementServer s) {
        JsonObject seed = s.seed.getAsJsonObject("news");
        news.clear();
        flash.clear();
        load(seed.getAsJsonArray("news"), news);
        load(seed.getAsJsonArray("flash"), flash);
        quotation = seed.getAsJsonObject("quotation");

        s.api("api_news_list", r -> list(r, news));
        s.api("api_flash_list", r -> list(r, flash));
        s.api("api_news_comment_list", r -> commentList(r, news));
        s.api("api_flash_comment_list", r -> commentList(r, flash));
        s.api("api_news_comment", r -> comment(r, news, "新闻"));
        s.api("api_flash_comment", r -> comment(r, flash, "快讯"));
        s.page("/news/detail/", (rest, r) -> detail(find(news, pageId(rest, r), "新闻")));
        s.page("/news/flash/", (rest, r) -> detail(find(flash, pageId(rest, r), "快讯")));

        s.api("api_quotation_init", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("city", quotation.get("city"));
            data.put("time", quotation.get("time"));
            data.put("category", quotation.get("category"));
            return data;
        });
        s.api("api_quotation_category", r -> {
            List<Map<String, String>> rows = quotes(r, "city");
            List<JsonElement> out = new ArrayList<>();
            for (JsonElement c : quotation.getAsJsonArray("category")) {
                String id = c.getAsJsonObject().get("id").getAsString();
                if (rows.stream().anyMatch(q -> q.get("category").equals(id))) {
                    out.add(c);
                }
            }
            return out;
        });
        s.api("api_quotation_company", r -> {
            List<Map<String, String>> rows = quotes(r, "city", "category");
            Map<String, Object> data = new LinkedHashMap<>();
            for (String key : new String[]{"product", "norms", "material", "company"}) {
                List<Map<String, String>> names = new ArrayList<>();
                names.add(entry("0", "全部"));
                for (JsonElement e : quotation.getAsJsonArray(key)) {
                    String id = e.getAsJsonObject().get("id").getAsString();
                    if (rows.stream().anyMatch(q -> q.get(key).equals(id))) {
                        names.add(entry(id, e.getAsJsonObject().get("name").getAsString()));
                    }
                }
                data.put(key, names);
            }
            return data;
        });
        s.api("api_quotation_market", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> q : quotes(r, "city", "category", "time", "product", "norms", "material", "company")) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("id", q.get("id"));
                for (String key : new String[]{"product", "norms", "material", "company"}) {
                    row.put(key, name(key, q.get(key)));
                }
                row.put("price", q.get("price"));
                row.put("change", q.get("change"));
                out.add(row);
            }
            return page(r, out);
        });
    }

    private static void load(JsonArray from, List<Item> into) {
        for (JsonElement e : from) {
            JsonObject o = e.getAsJsonObject();
            Item item = new Item();
            item.id = o.get("id").getAsInt();
            item.title = o.get("title").getAsString();
            item.desc = o.get("desc").getAsString();
            item.time = o.get("time").getAsString();
            item.body = o.get("body").getAsString();
            into.add(item);
        }
    }

    /** page 0 of an empty list is an empty list; past the end of a longer one is ec 400 */
    private static <T> List<T> page(Request r, List<T> all) throws ReplacementServer.ApiError {
        return all.isEmpty() && r.intParam("page", 0) == 0 ? all : r.page(all);
    }

    private static Object list(Request r, List<Item> items) throws ReplacementServer.ApiError {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Item item : items) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", item.id);
            row.put("title", item.title);
            row.put("desc", item.desc);
            row.put("time", item.time);
            row.put("comment", item.comments.size());
            out.add(row);
        }
        return page(r, out);
    }

    private static Item find(List<Item> items, int id, String what) throws ReplacementServer.ApiError {
        for (Item item : items) {
            if (item.id == id) {
                return item;
            }
        }
        throw new ReplacementServer.ApiError(400, what + "不存在");
    }

    private static Object commentList(Request r, List<Item> items) throws ReplacementServer.ApiError {
        return page(r, find(items, r.intParam("ne_id", 0), "内容").comments);
    }

    /** the app url-encodes the comment itself before the form encoding, so it is decoded twice */
    private static Object comment(Request r, List<Item> items, String what) throws ReplacementServer.ApiError {
        Store.User user = r.user();
        Item item = find(items, r.intParam("ne_id", 0), what);
        String text = r.required("comment", "评论内容不能为空");
        try {
            text = URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // not encoded twice: keep it as sent
        }
        if (text.trim().isEmpty()) {
            throw new ReplacementServer.ApiError(400, "评论内容不能为空");
        }
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("nickname", user.nickname.isEmpty() ? user.mobile : user.nickname);
        c.put("avatar", user.avatar);
        c.put("content", text.trim());
        c.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        item.comments.add(0, c);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("msg", "评论成功");
        return data;
    }

    /** the id of a detail page: "&id=7" (as the app builds it), "7", or ?id=7 */
    private static int pageId(String rest, Request r) {
        String digits = rest.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? r.intParam("id", 0) : Integer.parseInt(digits);
    }

    private static String detail(Item item) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + html(item.title) + "</title></head>"
                + "<body style=\"font-family:sans-serif;padding:12px\">"
                + "<h2>" + html(item.title) + "</h2>"
                + "<p style=\"color:#888\">" + html(item.time) + "</p>"
                + "<p>" + html(item.body) + "</p></body></html>";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** the seed's quotes that match the given filters of the request; null, "", "0" or "null" is no filter */
    private static List<Map<String, String>> quotes(Request r, String... filters) {
        JsonArray columns = quotation.getAsJsonArray("quoteColumns");
        List<Map<String, String>> out = new ArrayList<>();
        int n = 0;
        for (JsonElement e : quotation.getAsJsonArray("quotes")) {
            Map<String, String> q = new LinkedHashMap<>();
            q.put("id", String.valueOf(++n));
            for (int i = 0; i < columns.size(); i++) {
                q.put(columns.get(i).getAsString(), e.getAsJsonArray().get(i).getAsString());
            }
            boolean match = true;
            for (String f : filters) {
                String v = r.param(f);
                if (v != null && !v.isEmpty() && !v.equals("0") && !v.equals("null") && !v.equals(q.get(f))) {
                    match = false;
                }
            }
            if (match) {
                out.add(q);
            }
        }
        return out;
    }

    private static String name(String key, String id) {
        for (JsonElement e : quotation.getAsJsonArray(key)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject().get("name").getAsString();
            }
        }
        return "";
    }

    private static Map<String, String> entry(String id, String name) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("name", name);
        return m;
    }
}
