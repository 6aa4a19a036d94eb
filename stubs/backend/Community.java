// Stands in for the app's own HTTP backend, which can't be had here: topics and replies, news,
// following, the discovery page, server config, pop-ups, bike places and their comments; payment answers
// as an unreachable service.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static backend.Store.obj;

class Community {

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(ms));
    }

    /** A page from the request's offset; next_cursor is where the next page starts, 0 after the last (UserModel stops there). */
    static JSONObject cursorPage(BackendServer.Req r, List<JSONObject> all) {
        int offset = r.i(0, "offset");
        List<JSONObject> page = Store.page(all, offset, r.i(20, "limit"));
        return Accounts.ok(page).fluentPut("next_cursor", offset + page.size() < all.size() ? offset + page.size() : 0);
    }

    static void install(final BackendServer s) {
        final Store st = s.store;
        for (String name : new String[]{"General", "Routes", "Gear", "Training"}) {
            st.channels.add(obj("name", name, "description", name, "show_nearby", false));
        }
        s.on("GET", "get_channels", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : st.channels.all()) {
                long id = c.getLongValue("id");
                out.add(new JSONObject(c).fluentPut("topic_count", st.topics.where(t -> t.getLongValue("channel_id") == id).size()));
            }
            return Accounts.ok(out);
        });
        s.on("GET", "new_get_topics", r -> {
            long ch = r.l(0, "channel_id");
            double lat = r.d(0, "latitude"), lng = r.d(0, "longitude");
            List<JSONObject> list = Store.sorted(st.topics.where(t -> ch <= 0 || t.getLongValue("channel_id") == ch), (a, b) -> r.i(0, "nearby") == 1
                    ? Double.compare(Store.distance(lat, lng, a.getDoubleValue("latitude"), a.getDoubleValue("longitude")),
                    Store.distance(lat, lng, b.getDoubleValue("latitude"), b.getDoubleValue("longitude")))
                    : Long.compare(b.getLongValue("updated"), a.getLongValue("updated")));
            return topics(st, Store.page(list, r.i(0, "start"), r.i(20, "count")));
        });
        s.on("GET", "my_topics", r -> {
            long uid = r.me().getLongValue("userid");
            List<JSONObject> mine = st.topics.where(t -> t.getLongValue("user_id") == uid);
            Collections.reverse(mine);
            return Accounts.ok(obj("topics", topics(st, Store.page(mine, r.i(0, "page") * r.i(20, "limit"), r.i(20, "limit"))),
                    "user", Accounts.profile(st, r.user, uid)));
        });
        s.on("GET", "topic_detail", r -> {
            JSONObject t = topic(st, r.l(0, "topic_id"));
            t.put("view_count", t.getIntValue("view_count") + 1);
            return Accounts.ok(topicView(st, t));
        });
        s.on("POST", "new_add_topic", r -> {
            JSONObject u = r.me();
            if (st.channels.get(r.l(0, "channel_id")) == null) throw new BackendServer.HttpError(400, "no such channel");
            long now = System.currentTimeMillis();
            JSONObject t = st.topics.add(obj("channel_id", r.l(0, "channel_id"), "user_id", u.get("userid"), "title", r.s("title"),
                    "content", r.s("content"), "pic_url", r.s("pic_url") == null ? "" : r.s("pic_url"), "latitude", r.d(0, "latitude"), "longitude", r.d(0, "longitude"),
                    "view_count", 0, "created", now, "updated", now, "top", false));
            return Accounts.ok(topicView(st, t));
        });
        s.on("GET", "new_get_comments", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : Store.page(replies(st, r.l(0, "topic_id")), r.i(0, "start"), r.i(20, "count"))) out.add(commentView(st, c));
            return out;
        });
        s.on("POST", "new_add_comment", r -> {
            JSONObject t = topic(st, r.l(0, "topic_id"));
            long now = System.currentTimeMillis();
            JSONObject c = st.comments.add(obj("kind", "topic", "target", t.get("id"), "topic", t.get("id"), "user_id", r.me().get("userid"),
                    "content", r.s("content"), "pic_url", r.s("pic_url") == null ? "" : r.s("pic_url"), "latitude", r.d(0, "latitude"), "longitude", r.d(0, "longitude"),
                    "informed_user_id", r.l(0, "informed_user_id"), "created", now, "unread", true));
            t.put("updated", now);
            return Accounts.ok(commentView(st, c));
        });
        s.on("POST", "delete_my_comment", r -> {
            JSONObject c = st.comments.get(r.l(0, "comment_id"));
            if (c == null || c.getLongValue("user_id") != r.me().getLongValue("userid")) throw new BackendServer.HttpError(404, "comment not found");
            st.comments.remove(c.getLongValue("id"));
            return Accounts.ok(null);
        });
        // Replies to the user: others' comments on the user's topics or naming the user.
        s.on("GET", "inform", r -> {
            long uid = r.me().getLongValue("userid");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : st.comments.where(c -> "topic".equals(c.get("kind")) && c.getLongValue("user_id") != uid && (c.getLongValue("informed_user_id") == uid
                    || st.topics.get(c.getLongValue("target")) != null && st.topics.get(c.getLongValue("target")).getLongValue("user_id") == uid))) {
                c.put("unread", false);
                JSONObject t = st.topics.get(c.getLongValue("target")), by = st.users.get(c.getLongValue("user_id")), at = st.users.get(c.getLongValue("informed_user_id"));
                out.add(obj("comment_id", c.get("id"), "comment_content", c.get("content"), "topic_id", c.get("target"),
                        "topic_title", t == null ? "" : t.get("title"), "topic_content", t == null ? "" : t.get("content"),
                        "user_id", c.get("user_id"), "user_name", by == null ? "" : by.get("username"),
                        "informed_user_id", c.get("informed_user_id"), "informed_user_name", at == null ? "" : at.get("username")));
            }
            Collections.reverse(out);
            return Accounts.ok(Store.page(out, r.i(0, "page") * r.i(20, "limit"), r.i(20, "limit")));
        });
        s.on("POST", "report", r -> Accounts.ok(obj("type", r.i(0, "type"), "reported", r.me().get("userid"))));

        // Following: "follows:<id>" holds whom id follows, "fans:<id>" who follows id.
        s.on("POST", "follow_xz_user", r -> {
            long me = r.me().getLongValue("userid"), id = r.l(0, "user_id");
            if (st.users.get(id) == null) throw new BackendServer.HttpError(404, "user not found");
            st.toggle("follows:" + me, id, r.i(0, "action") == 0);
            st.toggle("fans:" + id, me, r.i(0, "action") == 0);
            return Accounts.ok(obj("relation", relation(st, me, id)));
        });
        s.on("GET", "get_followes_fans", r -> {
            long id = r.l(r.uid(), "user_id");
            List<JSONObject> out = new ArrayList<>();
            for (long other : st.set((r.i(1, "type") == 1 ? "fans:" : "follows:") + id)) {
                if (st.users.get(other) != null) out.add(Accounts.profile(st, st.users.get(other), r.uid()));
            }
            int limit = r.i(20, "limit");
            return Accounts.ok(Store.page(out, r.i(0, "page") * limit, limit));
        });

        s.on("GET", "search_user", r -> {
            String q = r.s("username");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject u : st.users.where(u -> q != null && !q.isEmpty() && String.valueOf(u.get("username")).toLowerCase().contains(q.toLowerCase()))) {
                out.add(Accounts.profile(st, u, r.uid()));
            }
            int limit = r.i(20, "limit");
            return Accounts.ok(Store.page(out, r.i(0, "page") * limit, limit));
        });
        // The riders among the asker's contacts, each with the phone it was found by (which the asker sent).
        s.on("POST", "import_phone_user", r -> {
            long me = r.me().getLongValue("userid");
            com.alibaba.fastjson.JSONArray phones = r.p.getJSONArray("phones");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject u : st.users.where(u -> phones != null && u.getLongValue("userid") != me && phones.contains(u.getString("phone")))) {
                out.add(Accounts.profile(st, u, me).fluentPut("phone", u.getString("phone")));
            }
            return Accounts.ok(out);
        });
        // People the user may know: whom the user's follows follow, and the user's fans, less the user and those followed.
        s.on("POST", "get_people_you_know", r -> {
            long me = r.me().getLongValue("userid");
            Set<Long> ids = new LinkedHashSet<>();
            for (long f : st.set("follows:" + me)) ids.addAll(st.set("follows:" + f));
            ids.addAll(st.set("fans:" + me));
            ids.remove(me);
            ids.removeAll(st.set("follows:" + me));
            List<JSONObject> out = new ArrayList<>();
            for (long id : ids) {
                if (st.users.get(id) != null) out.add(Accounts.profile(st, st.users.get(id), me));
            }
            return cursorPage(r, out);
        });
        // Top riders: the others by total distance of their uploaded rides, the longest first.
        s.on("POST", "get_niubier", r -> {
            long me = r.me().getLongValue("userid");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject u : st.users.where(u -> u.getLongValue("userid") != me)) out.add(Accounts.profile(st, u, me));
            out.sort((x, y) -> Double.compare(y.getDoubleValue("total_distance"), x.getDoubleValue("total_distance")));
            return cursorPage(r, out);
        });
        s.on("GET", "news", r -> {
            if (r.p.containsKey("news_id")) {
                JSONObject n = st.news.get(r.l(0, "news_id"));
                if (n == null) throw new BackendServer.HttpError(404, "news not found");
                n.put("click", n.getIntValue("click") + 1);
                return Accounts.ok(n);
            }
            Set<Integer> types = new LinkedHashSet<>();
            for (JSONObject n : st.news.all()) types.add(n.getIntValue("n_type"));
            List<JSONObject> typeList = new ArrayList<>();
            for (int t : types) typeList.add(obj("type", t, "name", "Type " + t));
            List<JSONObject> list = st.news.where(n -> !r.p.containsKey("news_type") || n.getIntValue("n_type") == r.i(0, "news_type"));
            Collections.reverse(list);
            int limit = r.i(20, "limit");
            return Accounts.ok(obj("news_type", typeList, "display_type", Store.page(list, r.i(0, "page") * limit, limit)));
        });
        s.on("GET", "news_like", r -> {
            JSONObject n = st.news.get(r.l(0, "news_id"));
            if (n == null) throw new BackendServer.HttpError(404, "news not found");
            n.put("like_count", st.toggle("news_like:" + n.getLongValue("id"), r.me().getLongValue("userid"), null)
                    ? n.getIntValue("like_count") + 1 : n.getIntValue("like_count") - 1);
            return Accounts.ok(n);
        });
        s.on("GET", "discovery/android", r -> {
            List<JSONObject> banners = new ArrayList<>();
            List<JSONObject> latest = st.news.all();
            Collections.reverse(latest);
            for (JSONObject n : Store.page(latest, 0, 5)) {
                banners.add(obj("name", n.get("title"), "icon", n.get("pic_url"), "url", "news:" + n.get("id"), "type", 1, "time", n.get("publish_time")));
            }
            // The app opens a grid item by its type (IntentJumper.openDiscoveryItem).
            String[] areas = {"Events", "Topics", "News", "Bike places", "Ranks"};
            int[] types = {1100, 1200, 1600, 1500, 1400};
            List<JSONObject> grid = new ArrayList<>();
            for (int i = 0; i < areas.length; i++) grid.add(obj("id", i + 1, "name", areas[i], "icon", "", "type", types[i], "is_show", true));
            return obj("banners", banners, "display_areas", grid);
        });
        s.on("GET", "discovery/do_rec", r -> {
            st.countCall(r.uid(), "discovery/do_rec/" + r.i(0, "start")); // the pages asked, each by its start
            List<JSONObject> feed = new ArrayList<>();
            // The shape FeedActions.parseFeed reads: items of {id, type, user, item}; type 3 news, 0 topic, 8 event, 2 route, 7 club.
            for (JSONObject n : st.news.all()) feed.add(obj("id", n.getString("id"), "type", 3, "time", n.getLongValue("publish_time"), "item", n));
            for (JSONObject t : st.topics.all()) {
                JSONObject item = new JSONObject(true);
                item.putAll(t);
                item.put("create_time", t.getLongValue("created"));
                feed.add(obj("id", t.getString("id"), "type", 0, "time", t.getLongValue("created"),
                        "user", Accounts.profile(st, st.users.get(t.getLongValue("user_id")), 0), "item", item));
            }
            for (JSONObject e : st.events.all()) {
                Set<Long> users = st.set("event_users:" + e.getLongValue("activityId"));
                feed.add(obj("id", e.getString("activityId"), "type", 8, "time", e.getLongValue("activityStartTime"),
                        "user", Accounts.profile(st, st.users.get(e.getLongValue("activityUserId")), 0), "item", obj("id", e.get("activityId"),
                        "title", e.get("activityTitle"), "pic_url", e.get("activityCoverPic"), "user_count", users.size(), "user_max_count", e.get("activityUserMaxCount"),
                        "activity_miles", e.get("activityMiles"), "mass_address", e.get("activityAddress"), "level", e.getIntValue("activityType"))));
            }
            for (JSONObject l : st.lushus.where(l -> !l.getBooleanValue("deleted"))) {
                JSONObject owner = st.users.get(l.getLongValue("user_id"));
                feed.add(obj("id", l.getString("id"), "type", 2, "time", l.getLongValue("create_time") * 1000, // held in seconds
                        "user", owner == null ? null : Accounts.profile(st, owner, 0), "item", obj("id", l.get("id"), "title", l.get("title"),
                        "pic_url", l.get("image"), "distance", l.get("distance"), "elevation_gain", l.get("elevation_gain"))));
            }
            for (JSONObject c : st.clubs.all()) {
                JSONObject captain = st.users.get(c.getLongValue("captain_id"));
                feed.add(obj("id", c.getString("id"), "type", 7, "time", c.getLongValue("create_time"),
                        "user", captain == null ? null : Accounts.profile(st, captain, 0), "item", Clubs.view(st, c, r.uid())));
            }
            feed.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
            return obj("status", "ok", "items", Store.page(feed, r.i(0, "start"), r.i(20, "count")), "ads", new JSONObject());
        });
        s.on("GET", "get_essences", r -> {
            // Essence topics: those with replies, the most replied first.
            List<JSONObject> list = st.topics.where(t -> !replies(st, t.getLongValue("id")).isEmpty());
            list.sort((a, b) -> replies(st, b.getLongValue("id")).size() - replies(st, a.getLongValue("id")).size());
            return Accounts.ok(topics(st, Store.page(list, r.i(0, "page") * r.i(20, "limit"), r.i(20, "limit"))));
        });
        s.on("GET", "v3_version", r -> {
            long latestTopic = 0;
            for (JSONObject t : st.topics.all()) latestTopic = Math.max(latestTopic, t.getLongValue("updated"));
            long unread = st.comments.where(c -> r.uid() > 0 && c.getLongValue("informed_user_id") == r.uid() && c.getBooleanValue("unread")).size();
            return obj("time_unix", System.currentTimeMillis(), "hosts", obj("maps_ip", ""), "unreadPrivateMessageCount", unread,
                    "xzb_update_time", latestTopic, "home_page_online", JSON.toJSONString(st.notices("launch")),
                    "bici_firmware", st.firmware == null ? obj("bici_version", 0, "bici_file_url", "", "bici_update_log", "")
                            : obj("bici_version", st.firmware.get("version"), "bici_file_url", st.firmware.get("file_url"), "bici_update_log", st.firmware.get("update_log")),
                    "qi_firmware", obj("qi_version_id", 0, "qi_version_name", "", "qi_update_log", "", "qi_file_url", ""));
        });
        s.on("GET", "get_hosts", r -> obj("maps_ip", ""));
        s.on("GET", "pop/window", r -> Accounts.ok(st.notices("popup")));
        for (String p : new String[]{"competition_order_weixin", "check_weixin_pay_result", "competition_order", "exchange_insurance",
                "insurance_callback", "order/*", "goods/*/order"}) {
            s.on("*", p, r -> {
                throw new BackendServer.HttpError(503, "payment service unreachable");
            });
        }

        s.on("GET", "service_point", r -> {
            if (r.p.containsKey("sp_id") && r.p.containsKey("types")) return Accounts.ok(Collections.singletonList(placeView(st, place(st, r.l(0, "sp_id")), r.uid())));
            if (r.p.containsKey("sp_id")) {
                List<JSONObject> cs = st.comments.where(c -> "place".equals(c.get("kind")) && c.getLongValue("target") == r.l(0, "sp_id"));
                Collections.reverse(cs);
                int limit = r.i(20, "limit");
                return Accounts.ok(Store.page(cs, r.i(0, "page") * limit, limit));
            }
            String q = r.s("search");
            double lat = r.d(0, "latitude"), lng = r.d(0, "longitude");
            // action 1: the caller's favourites (BikePlaceCollectionActivity), 8: the caller's own places (the manager list), else nearby or search
            int action = r.i(0, "action");
            long mine = action == 8 ? r.me().getLongValue("userid") : 0;
            Set<Long> favourites = st.set("place_collect:" + r.uid());
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject p : Store.sorted(st.places.where(p -> (q == null || String.valueOf(p.get("title")).contains(q) || String.valueOf(p.get("address")).contains(q))
                            && (action != 1 || favourites.contains(p.getLongValue("id"))) && (action != 8 || p.getLongValue("user_id") == mine)),
                    (a, b) -> Double.compare(Store.distance(lat, lng, a.getDoubleValue("latitude"), a.getDoubleValue("longitude")),
                            Store.distance(lat, lng, b.getDoubleValue("latitude"), b.getDoubleValue("longitude"))))) {
                found.add(placeView(st, p, r.uid()));
            }
            int limit = r.i(20, "limit");
            return Accounts.ok(Store.page(found, r.i(0, "page") * limit, limit))
                    .fluentPut("have_service_point", String.valueOf(!st.places.where(p -> p.getLongValue("user_id") == r.uid()).isEmpty()));
        });
        s.on("POST", "service_point", r -> {
            JSONObject u = r.me();
            long uid = u.getLongValue("userid");
            if (r.p.containsKey("content")) {
                JSONObject p = place(st, r.l(0, "sid"));
                JSONObject at = st.users.get(r.l(0, "informed_user_id"));
                JSONObject c = st.comments.add(obj("kind", "place", "target", p.get("id"), "user_detail", Accounts.profile(st, u, uid),
                        "content", r.s("content"), "comment_pics", r.s("comment_pics"), "create_time", System.currentTimeMillis(),
                        "informed_user_id", r.l(0, "informed_user_id"), "informed_user_name", at == null ? "" : at.get("username")));
                return obj("res", 1, "data", obj("id", c.get("id")));
            }
            if (r.p.containsKey("title")) {
                JSONObject p = r.l(0, "sid") > 0 ? place(st, r.l(0, "sid"))
                        : st.places.add(obj("user_id", uid, "create_time", System.currentTimeMillis(), "checked", 0, "level", 0));
                Object[] keys = {"title", "title", "description", "desc", "address", "addr", "phone", "phone", "pic", "pic",
                        "images", "images", "service_time", "service_time"};
                for (int i = 0; i < keys.length; i += 2) {
                    if (r.p.containsKey((String) keys[i + 1])) p.put((String) keys[i], r.p.get(keys[i + 1]));
                }
                // service_items comes as the nums of the selected services, "2,5,"
                if (r.p.containsKey("service_items")) {
                    Set<Long> nums = new LinkedHashSet<>();
                    for (String n : r.s("service_items").split(",")) if (!n.trim().isEmpty()) nums.add(Long.parseLong(n.trim()));
                    p.put("service_nums", nums);
                }
                p.put("latitude", r.d(p.getDoubleValue("latitude"), "lat"));
                p.put("longitude", r.d(p.getDoubleValue("longitude"), "lng"));
                return obj("res", 1, "data", obj("id", p.get("id")));
            }
            JSONObject p = place(st, r.l(0, "sid"));
            int action = r.i(0, "action");
            if (action == 2) st.toggle("place_collect:" + uid, p.getLongValue("id"), null);
            else if (action == 5 && p.getLongValue("user_id") == uid) st.places.remove(p.getLongValue("id")); // the edit screens' delete
            else if (action == 5) return obj("res", 0, "data", null);
            return obj("res", 1, "data", placeView(st, p, uid));
        });
        installGeocoder(s);
    }

    /** The address search of the map point picker, answered as Baidu's geocoder does (BD09), from the addresses of the places and events held. */
    static void installGeocoder(final BackendServer s) {
        final Store st = s.store;
        s.on("GET", "baidu_geocoder", r -> {
            String q = String.valueOf(r.s("address")).trim();
            List<Object[]> known = new ArrayList<>();
            for (JSONObject p : st.places.all()) known.add(new Object[]{p.get("address"), p.get("title"), p.getDoubleValue("latitude"), p.getDoubleValue("longitude")});
            for (JSONObject e : st.events.all()) known.add(new Object[]{e.get("activityAddress"), e.get("activityTitle"), e.getDoubleValue("activityLat"), e.getDoubleValue("activityLon")});
            for (Object[] k : known) {
                // Only the addresses and titles of the places and events held here can match, by
                // plain substring, and the first match in that order is returned. Baidu's
                // geocoder, by contrast, resolves addresses in general.
                if (!q.isEmpty() && (String.valueOf(k[0]).contains(q) || String.valueOf(k[1]).contains(q))) {
                    LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng((Double) k[2], (Double) k[3])).convert();
                    return obj("status", 0, "result", obj("location", obj("lat", bd.latitude, "lng", bd.longitude), "precise", 1, "level", "address"));
                }
            }
            return obj("status", 1, "msg", "no result");
        });
    }

    /** 0 none, 1 the viewer follows the user, 2 they follow each other. */
    static int relation(Store st, long viewer, long id) {
        return !st.set("follows:" + viewer).contains(id) ? 0 : st.set("follows:" + id).contains(viewer) ? 2 : 1;
    }

    /** The counts and the viewer's relation that a profile shows. */
    static void social(Store st, JSONObject profile, long id, long viewer) {
        profile.put("fans", st.set("fans:" + id).size());
        profile.put("follows", st.set("follows:" + id).size());
        profile.put("relation", relation(st, viewer, id));
    }

    private static JSONObject topic(Store st, long id) {
        JSONObject t = st.topics.get(id);
        if (t == null) throw new BackendServer.HttpError(404, "topic not found");
        return t;
    }

    private static List<JSONObject> replies(Store st, long topicId) {
        return st.comments.where(c -> "topic".equals(c.get("kind")) && c.getLongValue("target") == topicId);
    }

    private static List<JSONObject> topics(Store st, List<JSONObject> list) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : list) out.add(topicView(st, t));
        return out;
    }

    private static JSONObject topicView(Store st, JSONObject t) {
        JSONObject o = new JSONObject(true);
        o.putAll(t);
        o.put("user", Accounts.profile(st, st.users.get(t.getLongValue("user_id")), 0));
        o.put("comment_count", replies(st, t.getLongValue("id")).size());
        o.put("create_time", time(t.getLongValue("created")));
        o.put("update_time", time(t.getLongValue("updated")));
        o.put("channel", st.channels.get(t.getLongValue("channel_id")));
        return o;
    }

    private static JSONObject commentView(Store st, JSONObject c) {
        JSONObject o = new JSONObject(true);
        o.putAll(c);
        o.put("user", Accounts.profile(st, st.users.get(c.getLongValue("user_id")), 0));
        o.put("create_time", time(c.getLongValue("created")));
        JSONObject at = st.users.get(c.getLongValue("informed_user_id"));
        o.put("informed_user", at == null ? null : Accounts.brief(at));
        o.put("informed_username", at == null ? "" : at.get("username"));
        return o;
    }

    private static JSONObject place(Store st, long id) {
        JSONObject p = st.places.get(id);
        if (p == null) throw new BackendServer.HttpError(404, "place not found");
        return p;
    }

    private static JSONObject placeView(Store st, JSONObject p, long viewer) {
        JSONObject o = new JSONObject(true);
        o.putAll(p);
        long id = p.getLongValue("id");
        o.put("user", Accounts.brief(st.users.get(p.getLongValue("user_id"))));
        o.put("is_collection", st.set("place_collect:" + viewer).contains(id) ? 1 : 0);
        o.put("comm_num", st.comments.where(c -> "place".equals(c.get("kind")) && c.getLongValue("target") == id).size());
        o.put("create_time", time(p.getLongValue("create_time")));
        // each service that the operators list, selected where the place offers it
        Object nums = o.remove("service_nums");
        List<JSONObject> services = new ArrayList<>();
        for (JSONObject sv : st.placeServices.all()) {
            services.add(obj("num", sv.get("num"), "name", sv.get("name"), "select", nums != null && ((Set<?>) nums).contains(sv.getLongValue("num")) ? "1" : "0"));
        }
        o.put("service_items", services);
        // the place's discounts: none is held here, so the list is sent empty as the app's map views expect
        o.put("coupons", new ArrayList<>());
        return o;
    }
}
