// Stands in for the app's own HTTP backend, which can't be had here: clubs (teams), their
// members, news flow and live positions, and events (activities).
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static backend.Store.obj;

/**
 * Registers route handlers on the BackendServer that read and change the shared Store: clubs, with
 * member and admin id sets kept under "club_members:<id>" and "club_admins:<id>", join requests,
 * news items with their likes and comments, and events, whose riders sit under "event_users:<id>".
 * Live positions and the phones left when joining an event are held in maps made inside install,
 * not in the Store, so they last as long as the registered handlers. Responses are built by view,
 * flowView, eventView and memberViews, which copy a stored record and add fields derived from
 * those sets, the user records and Accounts profiles; club and event lookups throw 404 when the id
 * is unknown, and manager throws 403 for anyone ranked below admin by level. The data and honours
 * pages total the credits of members' rides from Workouts.of over month spans, and rank a club by
 * recomputing that total for every other club.
 */
class Clubs {

    static void install(final BackendServer s) {
        final Store st = s.store;
        s.on("POST", "team_create", r -> {
            long uid = r.me().getLongValue("userid");
            JSONObject c = r.l(0, "id") > 0 ? club(st, r.l(0, "id")) : null;
            if (c != null && c.getLongValue("captain_id") != uid) throw new BackendServer.HttpError(403, "not the captain");
            if (c == null) {
                c = st.clubs.add(obj("captain_id", uid, "create_time", System.currentTimeMillis(), "status", 1));
                st.set("club_members:" + c.getLongValue("id")).add(uid);
            }
            for (String k : new String[]{"title", "description", "city_id", "city_name", "latitude", "longitude", "pic_url", "tag"}) {
                if (r.p.containsKey(k)) c.put(k, r.p.get(k));
            }
            return obj("code", 0, "team_id", c.get("id"));
        });
        s.on("*", "team_delete/*", r -> {
            JSONObject c = club(st, Long.parseLong(r.seg(1)));
            if (c.getLongValue("captain_id") != r.me().getLongValue("userid")) throw new BackendServer.HttpError(403, "not the captain");
            st.clubs.remove(c.getLongValue("id"));
            return Accounts.ok(null);
        });
        s.on("GET", "team_my", r -> {
            long uid = r.me().getLongValue("userid");
            List<JSONObject> mine = new ArrayList<>(), joined = new ArrayList<>();
            for (JSONObject c : st.clubs.where(c -> members(st, c).contains(uid))) {
                (c.getLongValue("captain_id") == uid ? mine : joined).add(view(st, c, uid));
            }
            return obj("team_mine", mine, "team_join", joined);
        });
        s.on("GET", "my_teams", r -> views(st, st.clubs.where(c -> members(st, c).contains(r.me().getLongValue("userid"))), r.uid()));
        s.on("GET", "team/recommand", r -> {
            long area = r.l(0, "area_id");
            return Accounts.ok(obj("team_local", views(st, st.clubs.where(c -> c.getLongValue("city_id") == area), r.uid()),
                    "team_near_by", views(st, near(st.clubs.all(), r.d(0, "latitude"), r.d(0, "longitude")), r.uid()),
                    "team_all", views(st, st.clubs.all(), r.uid())));
        });
        s.on("GET", "team_search", r -> {
            st.countCall(r.uid(), "team_search/" + r.i(0, "page")); // the pages asked, each by its number
            String q = r.s("query", "name");
            long city = r.l(0, "city_id");
            List<JSONObject> found = st.clubs.where(c -> (q == null || q.isEmpty() || String.valueOf(c.get("title")).contains(q))
                    && (q != null || r.i(0, "search_type") != 9 || city <= 0 || c.getLongValue("city_id") == city));
            if (r.p.containsKey("lat")) found = near(found, r.d(0, "lat"), r.d(0, "lng", "log"));
            int limit = r.i(20, "limit", "litmit");
            return obj("code", 0, "teams", views(st, Store.page(found, r.i(0, "page") * limit, limit), r.uid()));
        });
        s.on("GET", "team_detail", r -> Accounts.ok(view(st, club(st, r.l(0, "teamId", "team_id")), r.uid())));
        s.on("GET", "new_team_info", r -> {
            st.countCall(r.uid(), "new_team_info/" + r.i(0, "page")); // the pages asked, each by its number
            JSONObject c = view(st, club(st, r.l(0, "team_id", "teamId")), r.uid());
            List<JSONObject> flow = st.flows.where(f -> f.getLongValue("team_id") == c.getLongValue("id"));
            java.util.Collections.reverse(flow);
            flow.sort((a, b) -> Boolean.compare(b.getBooleanValue("top"), a.getBooleanValue("top")));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject f : Store.page(flow, r.i(0, "page") * 20, 20)) out.add(flowView(st, f, r.uid()));
            c.put("flow", out);
            return Accounts.ok(c);
        });
        // A club's activity list: its news items about events (those that carry an event_id), top first, then newest.
        s.on("GET", "new_team_activity_list", r -> {
            st.countCall(r.uid(), "new_team_activity_list/" + r.i(0, "page")); // the pages asked, each by its number
            long id = club(st, r.l(0, "team_id")).getLongValue("id");
            List<JSONObject> items = st.flows.where(f -> f.getLongValue("team_id") == id && f.getLongValue("event_id") > 0);
            java.util.Collections.reverse(items);
            items.sort((a, b) -> Boolean.compare(b.getBooleanValue("top"), a.getBooleanValue("top")));
            int limit = r.i(20, "limit");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject f : Store.page(items, r.i(0, "page") * limit, limit)) out.add(flowView(st, f, r.uid()));
            return Accounts.ok(out);
        });
        s.on("POST", "join_team", r -> {
            JSONObject c = club(st, r.l(0, "teamId", "team_id"));
            long uid = r.me().getLongValue("userid");
            if (members(st, c).contains(uid)) throw new BackendServer.HttpError(400, "already a member");
            if (st.applies.first(a -> a.getLongValue("team_id") == c.getLongValue("id") && a.getLongValue("user_id") == uid && a.getIntValue("status") == 0) == null) {
                st.applies.add(obj("team_id", c.get("id"), "user_id", uid, "status", 0, "time", System.currentTimeMillis()));
            }
            return Accounts.ok(null);
        });
        s.on("GET", "get_team_apply_members", r -> {
            JSONObject c = club(st, r.l(0, "teamId", "team_id"));
            manager(st, c, r.me());
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : st.applies.where(a -> a.getLongValue("team_id") == c.getLongValue("id"))) {
                out.add(obj("id", a.get("id"), "status", a.get("status"), "time", a.get("time"), "user", Accounts.profile(st, st.users.get(a.getLongValue("user_id")), r.uid())));
            }
            java.util.Collections.reverse(out);
            int limit = r.i(20, "limit");
            return Accounts.ok(Store.page(out, r.i(0, "page") * limit, limit));
        });
        // Actions on a member: 0 make admin, 1 no longer admin, 2 accept and 3 reject a join request
        // (member_id is the request's id), 4 remove from the club (member_id is the user's id).
        s.on("POST", "team_action", r -> {
            JSONObject c = club(st, r.l(0, "team_id"));
            int level = manager(st, c, r.me());
            int action = r.i(-1, "action");
            long id = r.l(0, "member_id");
            if (action == 2 || action == 3) {
                JSONObject a = st.applies.get(id);
                if (a == null || a.getLongValue("team_id") != c.getLongValue("id")) throw new BackendServer.HttpError(404, "no such request");
                a.put("status", action == 2 ? 1 : 3);
                if (action == 2 && members(st, c).add(a.getLongValue("user_id"))) {
                    st.flows.add(obj("team_id", c.get("id"), "type", 1, "user_id", a.get("user_id"), "content", "", "time", System.currentTimeMillis()));
                }
                return Accounts.ok(null);
            }
            if (!members(st, c).contains(id) || level >= level(st, c, id)) throw new BackendServer.HttpError(403, "no permission");
            if (action == 0 || action == 1) {
                if (level != 0) throw new BackendServer.HttpError(403, "not the captain");
                st.toggle("club_admins:" + c.getLongValue("id"), id, action == 0);
            } else if (action == 4) {
                members(st, c).remove(id);
                st.set("club_admins:" + c.getLongValue("id")).remove(id);
            } else {
                throw new BackendServer.HttpError(400, "unknown action");
            }
            return Accounts.ok(null);
        });
        s.on("POST", "quit_team", r -> {
            JSONObject c = club(st, r.l(0, "teamId", "team_id"));
            if (c.getLongValue("captain_id") == r.me().getLongValue("userid")) throw new BackendServer.HttpError(400, "the captain can't quit");
            members(st, c).remove(r.uid());
            return Accounts.ok(null);
        });
        s.on("POST", "delete_team_user", r -> {
            JSONObject c = club(st, r.l(0, "team_id", "teamId"));
            if (c.getLongValue("captain_id") != r.me().getLongValue("userid")) throw new BackendServer.HttpError(403, "not the captain");
            members(st, c).remove(r.l(0, "user_id", "userId", "member_id"));
            return Accounts.ok(null);
        });
        s.on("GET", "team/member/rank/*", r -> {
            JSONObject c = club(st, Long.parseLong(r.seg(3)));
            List<JSONObject> admin = new ArrayList<>(), member = new ArrayList<>(), mine = new ArrayList<>();
            for (JSONObject m : Store.sorted(memberViews(st, c), (a, b) -> Double.compare(b.getDoubleValue("month_valid_distance"), a.getDoubleValue("month_valid_distance")))) {
                m.put("rank", member.size() + 1);
                member.add(m); // every member, and the captain and admins again under admin
                if (m.getIntValue("level") <= 1) admin.add(m);
                if (m.getLongValue("user_id") == r.uid()) mine.add(m);
            }
            int limit = r.i(20, "limit");
            return Accounts.ok(obj("admin", r.i(0, "page") == 0 ? admin : new ArrayList<>(), "member", Store.page(member, r.i(0, "page") * limit, limit), "my_rank", mine));
        });
        // The main club: the one the user shows with the name; kept as "title:id", as the profile's main_team reads.
        s.on("POST", "team/*/set_main", r -> {
            JSONObject c = club(st, Long.parseLong(r.seg(1)));
            if (!members(st, c).contains(r.me().getLongValue("userid"))) throw new BackendServer.HttpError(403, "not a member");
            r.user.put("main_team", c.getString("title") + ":" + c.get("id"));
            return obj("res", 1);
        });
        s.on("GET", "team/main_check", r -> {
            String main = r.me().getString("main_team");
            JSONObject c = main == null ? null : st.clubs.get(Long.parseLong(main.substring(main.lastIndexOf(':') + 1)));
            return Accounts.ok(c == null || !members(st, c).contains(r.uid()) ? new JSONObject()
                    : obj("tid", c.get("id"), "pic", c.getString("pic_url") == null ? "" : c.getString("pic_url"), "title", c.get("title")));
        });
        s.on("GET", "team_search_member", r -> {
            String q = r.s("name");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : memberViews(st, club(st, r.l(0, "team_id")))) {
                if (q == null || m.getString("user_name").contains(q)) out.add(m);
            }
            return out;
        });
        // Actions on the news flow: 0 post, 1 comment, 2 or 3 like, 4 bring to top, 5 cancel top, 6 delete.
        s.on("POST", "new_team_flow", r -> {
            JSONObject c = club(st, r.l(0, "team_id"));
            long uid = r.me().getLongValue("userid");
            int action = r.i(0, "action");
            if (!members(st, c).contains(uid)) throw new BackendServer.HttpError(403, "not a member");
            if (action == 0) {
                JSONObject f = st.flows.add(obj("team_id", c.get("id"), "type", 0, "user_id", uid, "content", r.s("content"),
                        "pic_url", r.s("pic_url"), "time", System.currentTimeMillis(), "top", false));
                return Accounts.ok(obj("flow_id", f.get("id")));
            }
            JSONObject f = st.flows.get(r.l(0, "flow_id"));
            if (f == null || f.getLongValue("team_id") != c.getLongValue("id")) throw new BackendServer.HttpError(404, "news not found");
            long fid = f.getLongValue("id");
            if (action == 1) {
                st.comments.add(obj("kind", "flow", "target", fid, "user_id", uid, "content", r.s("content"),
                        "informed_user_id", r.l(0, "informed_user_id"), "created", System.currentTimeMillis()));
            } else if (action == 2 || action == 3) {
                st.set("flow_like:" + fid).add(uid);
            } else if (action == 4 || action == 5) {
                if (f.getLongValue("user_id") != uid && level(st, c, uid) > 1) throw new BackendServer.HttpError(403, "no permission");
                f.put("top", action == 4);
            } else if (action == 6) {
                if (f.getLongValue("user_id") != uid && level(st, c, uid) > 1) throw new BackendServer.HttpError(403, "no permission");
                st.flows.remove(fid);
            } else {
                throw new BackendServer.HttpError(400, "unknown action");
            }
            return Accounts.ok(obj("flow_id", fid));
        });

        // Live positions: the last one each rider sent; a club's (type 0) or an event's (type 1) members see each other's.
        final Map<Long, JSONObject> located = new ConcurrentHashMap<>();
        s.on("POST", "sync_new_location", r -> {
            located.put(r.me().getLongValue("userid"), obj("latitude", r.d(0, "lat"), "longitude", r.d(0, "lng"),
                    "speed", r.d(0, "speed"), "status", r.i(0, "status"), "time", System.currentTimeMillis()));
            return Accounts.ok(null);
        });
        s.on("GET", "get_members_location", r -> {
            Set<Long> ids = r.i(0, "type") == 1 ? st.set("event_users:" + r.l(0, "id")) : members(st, club(st, r.l(0, "id")));
            if (!ids.contains(r.me().getLongValue("userid"))) throw new BackendServer.HttpError(400, "not a member");
            List<JSONObject> out = new ArrayList<>();
            for (long id : ids) {
                if (located.containsKey(id)) out.add(new JSONObject(located.get(id)).fluentPut("user", Accounts.brief(st.users.get(id))));
            }
            return out;
        });

        // Events a captain or admin may publish to the club: the ones the user organises; publishing puts each in the club's news.
        s.on("GET", "team_admin_activity", r -> {
            long uid = r.me().getLongValue("userid");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject e : st.events.where(e -> e.getLongValue("activityUserId") == uid)) {
                StringBuilder users = new StringBuilder();
                for (long id : st.set("event_users:" + e.getLongValue("activityId"))) users.append(users.length() == 0 ? "" : ",").append(id);
                out.add(obj("id", e.get("activityId"), "activity_title", e.get("activityTitle"), "cover_pic", e.get("activityCoverPic"),
                        "start_time", e.getLongValue("activityStartTime") / 1000, "end_time", e.getLongValue("activityEndTime") / 1000,
                        "activity_miles", e.getIntValue("activityMiles"), "mass_address", e.get("activityAddress"), "user_id", uid,
                        "user_max_count", e.getIntValue("activityUserMaxCount"), "user_list", users.toString(), "activity_type", e.getIntValue("activityType")));
            }
            return out;
        });
        s.on("POST", "team_admin_activity", r -> {
            JSONObject c = club(st, r.l(0, "team_id"));
            long uid = r.me().getLongValue("userid");
            manager(st, c, r.user);
            for (Object id : r.p.getJSONArray("activity_ids")) {
                JSONObject e = event(st, Long.parseLong(String.valueOf(id)));
                st.flows.add(obj("team_id", c.get("id"), "type", 2, "user_id", uid, "time", System.currentTimeMillis(), "event_id", e.get("activityId"),
                        "feed_info", obj("event_id", e.get("activityId"), "event_title", e.get("activityTitle"), "event_pic", e.get("activityCoverPic"))));
            }
            return Accounts.ok(null);
        });
        // The club's data page, from its members' stored rides: hot (the credits their rides earned), riders, ranks, last six months.
        s.on("GET", "team/statistic/data/*", r -> {
            JSONObject c = club(st, Long.parseLong(r.seg(3)));
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.set(java.util.Calendar.DAY_OF_MONTH, 1);
            for (int f : new int[]{java.util.Calendar.HOUR_OF_DAY, java.util.Calendar.MINUTE, java.util.Calendar.SECOND, java.util.Calendar.MILLISECOND}) cal.set(f, 0);
            cal.add(java.util.Calendar.MONTH, -5);
            List<Object> months = new ArrayList<>(), hots = new ArrayList<>(), avg = new ArrayList<>(), active = new ArrayList<>(), contribute = new ArrayList<>(),
                    local = new ArrayList<>(), nation = new ArrayList<>();
            long[] span = new long[2];
            for (int i = 0; i < 6; i++) {
                span[0] = cal.getTimeInMillis();
                months.add(new java.text.SimpleDateFormat("yyyy-MM").format(cal.getTime()));
                cal.add(java.util.Calendar.MONTH, 1);
                span[1] = cal.getTimeInMillis();
                double[] h = hot(st, c, span[0], span[1]);
                hots.add(h[0]);
                avg.add(members(st, c).isEmpty() ? 0 : h[0] / members(st, c).size());
                active.add(h[1]);
                contribute.add(h[2]);
                local.add(rank(st, c, span[0], span[1], true));
                nation.add(rank(st, c, span[0], span[1], false));
            }
            long today = System.currentTimeMillis() - System.currentTimeMillis() % 86400000L;
            double[] month = hot(st, c, span[0], span[1]), day = hot(st, c, today, today + 86400000L);
            int mains = 0;
            for (long id : members(st, c)) {
                if ((c.getString("title") + ":" + c.get("id")).equals(st.users.get(id) == null ? null : st.users.get(id).getString("main_team"))) mains++;
            }
            return Accounts.ok(obj("data_overview", obj("hot_month", (int) month[0], "hot_today", (int) day[0], "active_today", (int) day[1],
                            "rank_month_local", local.get(5), "rank_month_nationwide", nation.get(5), "hot_contribute_count", (int) month[2]),
                    "data_month_hots", chart("Hot", months, hots), "data_month_hots_avg", chart("Hot per member", months, avg),
                    "data_active", chart("Riders", months, active), "data_contribute", chart("Contributors", months, contribute),
                    "data_month_local_rank", chart("Local rank", months, local), "data_month_nationwide_rank", chart("Nationwide rank", months, nation),
                    "data_member_count", chart("Members", months.subList(5, 6), java.util.Collections.singletonList(members(st, c).size())),
                    "data_member_main_count", chart("Main club of", months.subList(5, 6), java.util.Collections.singletonList(mains))));
        });
        // Honours: the stand-in awards no cups and sets no monthly tasks or hot thresholds, so the wall and history
        // hold none; the month page shows the hot the members' rides earned this month.
        s.on("GET", "team_honors_all", r -> {
            club(st, r.l(0, "team_id"));
            return Accounts.ok(obj("all_cups", 0, "start_cups", 0, "function", new ArrayList<>()));
        });
        s.on("GET", "team_honors_history", r -> {
            club(st, r.l(0, "team_id"));
            return Accounts.ok(new ArrayList<>());
        });
        s.on("GET", "team_honors_month", r -> {
            JSONObject c = club(st, r.l(0, "team_id"));
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.set(cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH), 1, 0, 0, 0);
            return Accounts.ok(obj("tasks", new ArrayList<>(), "month_cups", 0,
                    "month_hot", obj("hot", (int) hot(st, c, cal.getTimeInMillis(), System.currentTimeMillis() + 1)[0], "rule", new int[0])));
        });
        BackendServer.Handler saveEvent = r -> {
            long uid = r.me().getLongValue("userid");
            JSONObject e = r.path.equals("edit_activity") ? event(st, r.l(0, "activityId")) : st.events.add(obj("activityUserId", uid));
            if (e.getLongValue("activityUserId") != uid) throw new BackendServer.HttpError(403, "not your event");
            for (String k : r.p.keySet()) {
                if (k.startsWith("activity") && !k.equals("activityId") && !k.equals("activityUserId")) e.put(k, r.p.get(k));
            }
            if (!r.path.equals("edit_activity")) st.set("event_users:" + e.getLongValue("activityId")).add(uid); // the organiser rides too
            return obj("code", 0, "activityId", e.get("activityId"), "data", eventView(st, e, uid));
        };
        s.on("POST", "create_new_activity", saveEvent);
        s.on("POST", "edit_activity", saveEvent);
        final Map<String, String> joinPhones = new ConcurrentHashMap<>(); // "event:user" -> the phone left when joining
        s.on("POST", "join_activity", r -> {
            JSONObject e = event(st, r.l(0, "activityId"));
            Set<Long> users = st.set("event_users:" + e.getLongValue("activityId"));
            if (e.getIntValue("activityUserMaxCount") > 0 && users.size() >= e.getIntValue("activityUserMaxCount")) {
                throw new BackendServer.HttpError(400, "the event is full");
            }
            users.add(r.me().getLongValue("userid"));
            if (r.s("userContactPhone") != null) joinPhones.put(e.get("activityId") + ":" + r.uid(), r.s("userContactPhone"));
            return Accounts.ok(eventView(st, e, r.uid()));
        });
        s.on("POST", "quit_activity", r -> {
            st.set("event_users:" + event(st, r.l(0, "activityId")).getLongValue("activityId")).remove(r.me().getLongValue("userid"));
            return Accounts.ok(null);
        });
        s.on("POST", "delete_activity", r -> {
            JSONObject e = event(st, r.l(0, "activityId"));
            if (e.getLongValue("activityUserId") != r.me().getLongValue("userid")) throw new BackendServer.HttpError(403, "not your event");
            st.events.remove(e.getLongValue("activityId"));
            return Accounts.ok(null);
        });
        s.on("GET", "get_activities", r -> events(st, r, st.events.where(e -> r.l(0, "cityId") <= 0
                || e.getLongValue("activityCity") == r.l(0, "cityId"))));
        s.on("GET", "get_near_by_activity", r -> events(st, r, Store.sorted(st.events.all(), (a, b) -> Double.compare(
                Store.distance(r.d(0, "lat"), r.d(0, "lon"), a.getDoubleValue("activityLat"), a.getDoubleValue("activityLon")),
                Store.distance(r.d(0, "lat"), r.d(0, "lon"), b.getDoubleValue("activityLat"), b.getDoubleValue("activityLon"))))));
        s.on("GET", "get_my_activity", r -> events(st, r, st.events.where(e -> st.set("event_users:" + e.getLongValue("activityId"))
                .contains(r.me().getLongValue("userid")))));
        s.on("GET", "search_activity", r -> events(st, r, st.events.where(e -> String.valueOf(e.get("activityTitle")).contains(String.valueOf(r.s("keyword"))))));
        // The detail lists the riders; the owner also sees the phone each left when joining.
        s.on("GET", "get_activity_detail", r -> {
            JSONObject e = event(st, r.l(0, "activityId")), o = eventView(st, e, r.uid());
            List<JSONObject> users = new ArrayList<>();
            for (long id : st.set("event_users:" + e.getLongValue("activityId"))) {
                if (st.users.get(id) == null) continue;
                JSONObject u = Accounts.profile(st, st.users.get(id), r.uid());
                if (o.getIntValue("activityIsMyself") == 1) u.put("userContactPhone", joinPhones.get(e.get("activityId") + ":" + id));
                users.add(u);
            }
            return Accounts.ok(o.fluentPut("activityUsers", users));
        });
    }

    private static JSONObject club(Store st, long id) {
        JSONObject c = st.clubs.get(id);
        if (c == null) throw new BackendServer.HttpError(404, "club not found");
        return c;
    }

    /** The user's place in the club: 0 captain, 1 admin, 2 member, 3 not a member. */
    static int level(Store st, JSONObject c, long uid) {
        return c.getLongValue("captain_id") == uid ? 0 : st.set("club_admins:" + c.getLongValue("id")).contains(uid) ? 1
                : members(st, c).contains(uid) ? 2 : 3;
    }

    /** The user's level when a captain or admin, else refused. */
    private static int manager(Store st, JSONObject c, JSONObject u) {
        int level = level(st, c, u.getLongValue("userid"));
        if (level > 1) throw new BackendServer.HttpError(403, "not a club admin");
        return level;
    }

    /** A news item under the names ClubNewsDeserializer reads, with its likers and comments. */
    private static JSONObject flowView(Store st, JSONObject f, long viewer) {
        JSONObject o = new JSONObject(true);
        o.putAll(f);
        JSONObject u = st.users.get(f.getLongValue("user_id"));
        o.put("user_name", u == null ? "" : u.get("username"));
        o.put("user_pic_url", u == null ? "" : u.get("avatar"));
        o.put("top", f.getBooleanValue("top") ? 1 : 0);
        Set<Long> likers = st.set("flow_like:" + f.getLongValue("id"));
        o.put("xing_count", likers.size());
        o.put("is_xing", likers.contains(viewer) ? 1 : 0);
        List<JSONObject> xings = new ArrayList<>(), comments = new ArrayList<>();
        for (long id : likers) {
            JSONObject l = st.users.get(id);
            if (l != null) xings.add(obj("user_id", id, "username", l.get("username"), "user_pic", l.get("avatar"), "flow_id", f.get("id")));
        }
        for (JSONObject cm : st.comments.where(cm -> "flow".equals(cm.get("kind")) && cm.getLongValue("target") == f.getLongValue("id"))) {
            JSONObject a = st.users.get(cm.getLongValue("user_id")), at = st.users.get(cm.getLongValue("informed_user_id"));
            comments.add(obj("id", cm.get("id"), "flowId", f.get("id"), "teamId", f.get("team_id"), "content", cm.get("content"),
                    "userId", cm.get("user_id"), "userName", a == null ? "" : a.get("username"), "userPicUrl", a == null ? "" : a.get("avatar"),
                    "informedUserId", cm.get("informed_user_id"), "informedUserName", at == null ? "" : at.get("username")));
        }
        o.put("xings", xings);
        o.put("comment", comments);
        return o;
    }

    /** The credits the members' rides in [from, to) earned, how many rode, and how many earned any. */
    private static double[] hot(Store st, JSONObject c, long from, long to) {
        double[] out = new double[3];
        for (long id : members(st, c)) {
            double credits = 0;
            boolean rode = false;
            for (JSONObject w : Workouts.of(st, id)) {
                if (w.getLongValue("start_time") >= from && w.getLongValue("start_time") < to) {
                    rode = true;
                    credits += w.getDoubleValue("credits");
                }
            }
            out[0] += credits;
            out[1] += rode ? 1 : 0;
            out[2] += credits > 0 ? 1 : 0;
        }
        return out;
    }

    /** The club's place by hot in [from, to) among all clubs, or among those of its city. */
    private static int rank(Store st, JSONObject c, long from, long to, boolean local) {
        double mine = hot(st, c, from, to)[0];
        int rank = 1;
        for (JSONObject o : st.clubs.all()) {
            if ((!local || o.getLongValue("city_id") == c.getLongValue("city_id")) && hot(st, o, from, to)[0] > mine) rank++;
        }
        return rank;
    }

    private static JSONObject chart(String title, List<?> time, List<?> value) {
        return obj("title", title, "time_type", "month", "time", time, "value", value);
    }

    private static Set<Long> members(Store st, JSONObject c) {
        return st.set("club_members:" + c.getLongValue("id"));
    }

    private static List<JSONObject> near(List<JSONObject> list, double lat, double lng) {
        return Store.sorted(list, (a, b) -> Double.compare(Store.distance(lat, lng, a.getDoubleValue("latitude"), a.getDoubleValue("longitude")),
                Store.distance(lat, lng, b.getDoubleValue("latitude"), b.getDoubleValue("longitude"))));
    }

    private static List<JSONObject> views(Store st, List<JSONObject> clubs, long viewer) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : clubs) out.add(view(st, c, viewer));
        return out;
    }

    /** A club under the names both club parsers read (ClubV4 and Club). */
    static JSONObject view(Store st, JSONObject c, long viewer) {
        JSONObject o = new JSONObject(true);
        o.putAll(c);
        double total = 0, month = 0;
        for (JSONObject m : memberViews(st, c)) {
            total += m.getDoubleValue("valid_distance");
            month += m.getDoubleValue("month_valid_distance");
        }
        JSONObject captain = st.users.get(c.getLongValue("captain_id"));
        o.put("member_count", members(st, c).size());
        o.put("captain_name", captain == null ? "" : captain.get("username"));
        o.put("total_distance", total);
        o.put("is_member", members(st, c).contains(viewer));
        Object[] names = {"teamId", "id", "teamTitle", "title", "teamDesc", "description", "teamAvatar", "pic_url",
                "teamCityId", "city_id", "teamCityName", "city_name", "teamUserCounts", "member_count",
                "teamTotalMiles", "total_distance", "teamCreateTime", "create_time"};
        for (int i = 0; i < names.length; i += 2) o.put((String) names[i], o.get(names[i + 1]));
        o.put("level", Math.min(2, level(st, c, viewer))); // ClubAdapterV4 groups by 0, 1 and 2
        o.put("teamMonthMiles", month);
        o.put("teamStatus", members(st, c).contains(viewer) ? 1 : -1); // the viewer's membership, not the club's status
        o.put("user", captain == null ? null : Accounts.brief(captain));
        o.put("team_partner", obj("status", 0)); // no club partnership is held here
        return o;
    }

    private static List<JSONObject> memberViews(Store st, JSONObject c) {
        List<JSONObject> out = new ArrayList<>();
        for (long uid : members(st, c)) {
            JSONObject u = st.users.get(uid);
            if (u == null) continue;
            JSONObject p = Accounts.profile(st, u, 0), m = Accounts.brief(u);
            for (String k : new String[]{"credits", "valid_distance", "month_valid_distance", "year_valid_distance", "ulevel"}) m.put(k, p.get(k));
            m.put("month_contribution", p.getIntValue("credits"));
            m.put("team_contribution", p.getIntValue("credits"));
            m.put("level", level(st, c, uid));
            out.add(m);
        }
        return out;
    }

    private static JSONObject event(Store st, long id) {
        JSONObject e = st.events.get(id);
        if (e == null) throw new BackendServer.HttpError(404, "event not found");
        return e;
    }

    private static Object events(Store st, BackendServer.Req r, List<JSONObject> list) {
        List<JSONObject> out = new ArrayList<>();
        int limit = r.i(20, "limit");
        for (JSONObject e : Store.page(list, r.i(0, "page") * limit, limit)) out.add(eventView(st, e, r.uid()));
        return Accounts.ok(out);
    }

    private static JSONObject eventView(Store st, JSONObject e, long viewer) {
        JSONObject o = new JSONObject(true);
        o.putAll(e);
        Set<Long> users = st.set("event_users:" + e.getLongValue("activityId"));
        o.put("activityUsersCount", users.size());
        o.put("activityIsJoin", users.contains(viewer) ? 1 : 0);
        o.put("activityIsMyself", e.getLongValue("activityUserId") == viewer ? 1 : 0);
        return o;
    }
}
