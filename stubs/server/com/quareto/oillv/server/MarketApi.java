/*
 * Part of the replacement backend server (tests and local runs only): the maps of the app's
 * market area: supply and demand, recruitment and events that users publish (kept in memory,
 * listed back newest first with the province and city filters), spot goods, steel mills and
 * their categories (operator data from the "market" block of seed.json), and the "my items" pages.
 */
package com.quareto.oillv.server;

import static com.quareto.oillv.server.ReplacementServer.ApiError;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;

class MarketApi {

    /** what every published item carries: its region, its poster and the poster's profile */
    static class Item {
        transient int pro, cityId, owner;
        int id;
        String mid, nickname, avatar, company, category, m_pro, m_city;
        String title, mobile, province, city, time;
    }

    static class Supply extends Item {
        String name, desc;
    }

    static class Recruit extends Item {
        String address, wage, require;
    }

    /** an event: time is the date it is held, create the time it was published, unit its organizer */
    static class Party extends Item {
        String unit, address, desc, create;
    }

    /** a dealer's stock; seeded with the ids, answered with the mill's and the region's names too */
    static class Spot {
        int sc_id, sm_id, pro, city_id;
        String company, name, mobile, sm_name, province, city;
    }

    static class Mill {
        int sm_id, sc_id, province;
        String sm_name;
    }

    static final List<Supply> supplies = new CopyOnWriteArrayList<>();
    static final List<Recruit> recruits = new CopyOnWriteArrayList<>();
    static final List<Party> parties = new CopyOnWriteArrayList<>();

    static void register(ReplacementServer s) {
        Gson gson = new Gson();
        JsonObject market = s.seed.getAsJsonObject("market");
        List<Mill> mills = Arrays.asList(gson.fromJson(market.get("mills"), Mill[].class));
        List<Spot> spots = Arrays.asList(gson.fromJson(market.get("spots"), Spot[].class));
        for (Spot spot : spots) {
            spot.province = Regions.name(spot.pro);
            spot.city = Regions.name(spot.city_id);
            for (Mill m : mills) {
                if (m.sm_id == spot.sm_id) {
                    spot.sm_name = m.sm_name;
                }
            }
        }

        s.api("api_supply_list", req -> rows(req, filter(supplies, req)));
        s.api("api_recruit_list", req -> rows(req, filter(recruits, req)));
        s.api("api_activity_list", req -> rows(req, filter(parties, req)));
        s.api("api_supply_delete", req -> delete(supplies, req));
        s.api("api_recruit_delete", req -> delete(recruits, req));
        s.api("api_activity_delete", req -> delete(parties, req));

        s.api("api_supply_add", req -> {
            Supply item = fill(s, new Supply(), req);
            item.name = req.required("name", "联系人不能为空！");
            item.mobile = req.required("mobile", "联系电话不能为空！");
            item.desc = req.param("des");
            supplies.add(0, item);
            return null;
        });
        s.api("api_recruit_add", req -> {
            Recruit item = fill(s, new Recruit(), req);
            item.mobile = req.required("mobile", "电话不能为空！");
            item.address = req.required("address", "地址不能为空！");
            item.company = req.required("company", "公司不能为空！");
            item.wage = req.param("wage");
            item.require = req.param("require");
            recruits.add(0, item);
            return null;
        });
        s.api("api_activity_add", req -> {
            Party item = fill(s, new Party(), req);
            item.address = req.required("address", "地址不能为空！");
            item.mobile = req.required("mobile", "联系电话不能为空！");
            item.unit = req.required("company", "请填写组织者!");
            item.create = item.time;
            item.time = req.param("date");
            item.desc = req.param("des");
            parties.add(0, item);
            return null;
        });

        s.api("api_spot_category", req -> Collections.singletonMap("category", market.get("categories")));
        s.api("api_spot_steel", req -> {
            int sc = req.intParam("sc_id", 0), pro = req.intParam("province", 0);
            List<Mill> found = new ArrayList<>();
            for (Mill m : mills) {
                if ((sc == 0 || m.sc_id == sc) && (pro == 0 || m.province == pro)) {
                    found.add(m);
                }
            }
            return found;
        });
        s.api("api_spot_list", req -> {
            int sc = req.intParam("sc_id", 0), sm = req.intParam("sm_id", 0);
            int pro = req.intParam("province", 0), city = req.intParam("city", 0);
            List<Spot> found = new ArrayList<>();
            for (Spot spot : spots) {
                if ((sc == 0 || spot.sc_id == sc) && (sm == 0 || spot.sm_id == sm)
                        && (pro == 0 || spot.pro == pro) && (city == 0 || spot.city_id == city)) {
                    found.add(spot);
                }
            }
            return page(req, found);
        });

        // "my items" pages: recruitment in the user's city (aid), and the user's own supply and events
        s.page("map=api_member_recruit", (rest, req) -> {
            req.user();
            int city = req.intParam("aid", 0);
            String keyword = req.param("keyword") == null ? "" : req.param("keyword");
            return html("招聘信息", recruits, r -> (city == 0 || r.cityId == city) && r.title.contains(keyword),
                    r -> r.company + " · " + r.wage + " · " + r.address + " · " + r.require);
        });
        s.page("map=api_member_supply_web", (rest, req) -> {
            int me = req.user().id;
            return html("我的供需", supplies, r -> r.owner == me, r -> r.name + " · " + r.desc);
        });
        s.page("map=api_member_activity_web", (rest, req) -> {
            int me = req.user().id;
            return html("我的活动", parties, r -> r.owner == me,
                    r -> r.unit + " · " + r.time + " · " + r.address + " · " + r.desc);
        });
    }

    /** the region, poster and time of a new item; ec 408 without a session, the title required */
    private static <T extends Item> T fill(ReplacementServer s, T item, Request req) throws ApiError {
        Store.User u = req.user();
        item.title = req.required("title", "标题不能为空！");
        item.id = s.store.newId();
        item.owner = u.id;
        item.pro = req.intParam("pro", 0);
        item.cityId = req.intParam("city", 0);
        item.province = Regions.name(item.pro);
        item.city = Regions.name(item.cityId);
        item.mid = String.valueOf(u.id);
        item.nickname = u.nickname;
        item.avatar = u.avatar;
        item.company = u.company;
        item.category = AccountApi.categories(s).getOrDefault(String.valueOf(u.category), "");
        item.m_pro = Regions.name(u.pro);
        item.m_city = Regions.name(u.city);
        item.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        return item;
    }

    /** province and city filters; 0 means any */
    private static <T extends Item> List<T> filter(List<T> items, Request req) {
        int pro = req.intParam("province", 0), city = req.intParam("city", 0);
        List<T> found = new ArrayList<>();
        for (T item : items) {
            if ((pro == 0 || item.pro == pro) && (city == 0 || item.cityId == city)) {
                found.add(item);
            }
        }
        return found;
    }

    /** an empty first page is an empty list (the app then shows "no message"); later pages past the end are ec 400 */
    private static <T> List<T> page(Request req, List<T> all) throws ApiError {
        return all.isEmpty() && req.intParam("page", 0) == 0 ? all : req.page(all);
    }

    /** a page of published items; past the end an empty list, as the app's load-more stops on an ec 200 page of fewer than 10 rows */
    private static <T> List<T> rows(Request req, List<T> all) {
        try {
            return req.page(all);
        } catch (ApiError pastTheEnd) {
            return new ArrayList<>();
        }
    }

    private static Object delete(List<? extends Item> items, Request req) throws ApiError {
        Store.User u = req.user();
        for (Item item : items) {
            if (item.id == req.intParam("id", -1)) {
                if (item.owner != u.id) {
                    throw new ApiError(400, "只能删除自己发布的信息");
                }
                items.remove(item);
                return null;
            }
        }
        throw new ApiError(400, "信息不存在");
    }

    private static <T extends Item> String html(String title, List<T> items, Predicate<T> shown,
                                                Function<T, String> body) {
        StringBuilder out = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body>");
        int n = 0;
        for (T item : items) {
            if (shown.test(item)) {
                n++;
                out.append("<div><h3>").append(escape(item.title)).append("</h3><p>")
                        .append(escape(item.province)).append(' ').append(escape(item.city)).append(" · ")
                        .append(escape(body.apply(item))).append("</p><p>").append(item.time)
                        .append(" <a href=\"tel:").append(escape(item.mobile)).append("\">")
                        .append(escape(item.mobile)).append("</a></p></div>");
            }
        }
        return out.append(n == 0 ? "<p>暂无信息</p>" : "").append("</body></html>").toString();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
