// Stands in for the app's own HTTP backend, which can't be had here: workout upload, lists,
// track points, likes and comments, and the medals and ranks computed from stored workouts. An upload's
// grade (avg_heat_km_rate, one of the app's sport_rate) goes by its kcal per km (avg_heat_km, to one
// decimal): S from 40, A from 30, B from 20, C from 10, else D; a ride without distance has none.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static backend.Store.obj;

class Workouts {

    /** Server-side medal rules: id, title, description, what is summed (distance/elevation/single), threshold. */
    private static final Object[][] MEDALS = {
            {1L, "First ride", "Upload your first workout", "count", 1d},
            {2L, "100 km", "Ride 100 km in total", "distance", 100000d},
            {3L, "1000 km", "Ride 1000 km in total", "distance", 1000000d},
            {4L, "Century", "Ride 100 km in one workout", "single", 100000d},
            {5L, "Climber", "Climb 1000 m in total", "elevation_gain", 1000d},
    };
    /** These medals don't expire: the end time that MedalDetailActivity reads as none (2099-12-31). */
    private static final long NO_END = new java.util.GregorianCalendar(2099, Calendar.DECEMBER, 31).getTimeInMillis();
    private static final String[] POINT_KEYS = {"ac", "accuracy", "al", "altitude", "be", "bearing", "la", "latitude",
            "lo", "longitude", "sp", "speed", "tt", "time", "ca", "cadence", "wr", "wheel_rpm", "hr", "heartrate",
            "atm", "atm", "te", "temperature", "pw", "power"};

    static List<JSONObject> of(Store st, long userId) {
        return st.workouts.where(w -> w.getLongValue("user") == userId);
    }

    static void install(final BackendServer s) {
        final Store st = s.store;
        s.on("POST", "upload_workout", r -> {
            long uid = r.me().getLongValue("userid");
            String uuid = r.s("uuid");
            JSONObject w = st.workouts.first(x -> x.getLongValue("user") == uid && uuid != null && uuid.equals(x.getString("uuid")));
            double oldCredits = w == null ? 0 : w.getDoubleValue("credits");
            if (w == null) w = st.workouts.add(obj("user", uid, "upload_count", 0, "like_count", 0, "comment_count", 0));
            for (Map.Entry<String, Object> e : r.p.entrySet()) {
                String k = e.getKey();
                if (k.equals("userId") || k.equals("serverId") || k.equals("clientId") || k.equals("md5File")) continue;
                if (!k.startsWith("power")) k = k.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase().replace("heart_rate", "heartrate");
                String v = String.valueOf(e.getValue());
                w.put(k, v.matches("-?\\d{1,18}") ? (Object) Long.parseLong(v) : v.matches("-?\\d+\\.\\d+") ? (Object) Double.parseDouble(v) : v);
            }
            w.put("hidden", "1".equals(r.s("hidden")) || "true".equals(r.s("hidden")));
            byte[] file = r.files.get("upload_file_name");
            if (file != null) {
                JSONObject pack = JSON.parseObject(new String(BackendServer.gunzip(file), StandardCharsets.UTF_8));
                List<JSONObject> pts = st.points.computeIfAbsent(w.getLongValue("workout_id"), k -> new ArrayList<>());
                JSONArray arr = pack.getJSONArray("points");
                for (int i = 0; arr != null && i < arr.size(); i++) {
                    JSONObject in = arr.getJSONObject(i), p = new JSONObject(true);
                    for (int j = 0; j < POINT_KEYS.length; j += 2) {
                        if (in.containsKey(POINT_KEYS[j])) p.put(POINT_KEYS[j + 1], in.get(POINT_KEYS[j]));
                    }
                    p.put("workout_id", w.getLongValue("workout_id"));
                    pts.add(p);
                }
            }
            double km = w.getDoubleValue("distance") / 1000;
            w.put("credits", Math.floor(km));
            w.put("avg_speed", w.getDoubleValue("duration") > 0 ? w.getDoubleValue("distance") / w.getDoubleValue("duration") : 0);
            double kcalKm = km > 0 ? Math.round(w.getDoubleValue("calories") / km / 100) / 10.0 : 0; // calories come in cal
            w.put("avg_heat_km", kcalKm);
            w.put("avg_heat_km_rate", km <= 0 ? "" : kcalKm >= 40 ? "S" : kcalKm >= 30 ? "A" : kcalKm >= 20 ? "B" : kcalKm >= 10 ? "C" : "D");
            w.put("is_valid", km > 0 ? 1 : 0);
            w.put("thumbnail", "");
            w.put("modify_time", System.currentTimeMillis());
            w.put("last_upload", System.currentTimeMillis());
            w.put("upload_count", w.getIntValue("upload_count") + 1);
            return obj("uuid", w.getString("uuid"), "serverId", w.get("workout_id"), "lastUpload", w.get("last_upload"),
                    "uploadCount", w.get("upload_count"), "credits", w.get("credits"), "credits_dvalue", w.getDoubleValue("credits") - oldCredits,
                    "thumbnail", "", "avg_heat_km_rate", w.get("avg_heat_km_rate"), "avg_heat_km", w.get("avg_heat_km"));
        });
        s.on("GET", "new_workout_list", r -> {
            long uid = r.l(r.uid(), "user_id");
            int year = r.i(0, "year");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject w : Store.sorted(of(st, uid), byStart())) {
                if (year == 0 || yearOf(w) == year) out.add(view(st, w, r.uid(), true));
            }
            return Accounts.ok(out);
        });
        s.on("GET", "workout_summary", r -> {
            Map<Integer, JSONObject> years = new TreeMap<>(Comparator.reverseOrder());
            for (JSONObject w : of(st, r.l(r.uid(), "user_id"))) {
                JSONObject y = years.computeIfAbsent(yearOf(w), k -> obj("year", k, "count", 0, "distance", 0d));
                y.put("count", y.getIntValue("count") + 1);
                y.put("distance", y.getDoubleValue("distance") + w.getDoubleValue("distance"));
            }
            return Accounts.ok(new ArrayList<>(years.values()));
        });
        s.on("GET", "download_trackpoints", r -> {
            JSONObject w = st.workouts.get(r.l(0, "workoutServerId"));
            if (w == null || (r.s("uuid") != null && !r.s("uuid").equals(w.getString("uuid")))) {
                throw new BackendServer.HttpError(404, "workout not found");
            }
            List<JSONObject> pts = st.points.getOrDefault(w.getLongValue("workout_id"), new ArrayList<>());
            return Store.page(pts, r.i(0, "start"), r.i(1000, "count"));
        });
        s.on("GET", "get_user_workouts", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject w : Store.sorted(of(st, r.l(r.uid(), "user_id")), byStart())) {
                if (!w.getBooleanValue("hidden") || w.getLongValue("user") == r.uid()) out.add(view(st, w, r.uid(), false));
            }
            return Store.page(out, r.i(0, "start"), r.i(20, "count"));
        });
        BackendServer.Handler hide = r -> {
            JSONObject w = own(st, r);
            if (r.path.equals("delete_workout") && r.i(0, "hide") == 0) {
                st.workouts.remove(w.getLongValue("workout_id"));
                st.points.remove(w.getLongValue("workout_id"));
            } else {
                w.put("hidden", r.i(0, "hide") != 0);
                w.put("modify_time", System.currentTimeMillis());
            }
            return Accounts.ok(null);
        };
        s.on("POST", "delete_workout", hide);
        s.on("POST", "hide_show_workout", hide);
        s.on("*", "workout_like", r -> {
            long id = r.l(0, "workout_id", "id");
            JSONObject w = st.workouts.get(id);
            if (w == null) throw new BackendServer.HttpError(404, "workout not found");
            String a = r.s("action");
            boolean on = st.toggle("workout_like:" + id, r.me().getLongValue("userid"), a == null ? null : a.equals("1") || a.equals("true"));
            w.put("like_count", st.set("workout_like:" + id).size());
            return obj("code", 0, "res", 1, "is_like", on ? 1 : 0, "like_count", w.get("like_count"));
        });
        s.on("POST", "workout_comment", r -> {
            JSONObject w = st.workouts.get(r.l(0, "workout_id", "id"));
            if (w == null) throw new BackendServer.HttpError(404, "workout not found");
            JSONObject c = st.comments.add(obj("kind", "workout", "target", w.get("workout_id"), "content", r.s("content"),
                    "image", r.s("image"), "user_id", r.me().get("userid"), "time", System.currentTimeMillis() / 1000,
                    "informed_user_id", r.l(0, "informed_user_id", "at_id")));
            w.put("comment_count", w.getIntValue("comment_count") + 1);
            return Accounts.ok(commentView(st, c));
        });
        // The detail's comments (newest first) and likes, in the shape WorkoutSocialRepository.loadLapStats reads.
        s.on("GET", "workout_comment_xing", r -> {
            long id = r.l(0, "workout_id", "id");
            List<JSONObject> comments = new ArrayList<>();
            for (JSONObject c : st.comments.where(c -> "workout".equals(c.get("kind")) && c.getLongValue("target") == id)) comments.add(0, commentView(st, c));
            List<JSONObject> likes = new ArrayList<>();
            for (long uid : st.set("workout_like:" + id)) likes.add(Accounts.brief(st.users.get(uid)));
            int limit = r.i(20, "limit");
            return obj("comments", Store.page(comments, r.i(0, "page") * limit, limit), "comments_count", comments.size(),
                    "users_xing", likes, "xing_count", likes.size());
        });
        s.on("GET", "get_medals", r -> Accounts.ok(medals(st, r, r.uid(), false)));
        s.on("GET", "get_user_medals", r -> Accounts.ok(medals(st, r, r.l(r.uid(), "user_id"), true)));
        s.on("GET", "medal_detail/*/*", r -> {
            for (JSONObject m : medals(st, r, r.uid(), false)) {
                if (m.getString("mid").equals(r.seg(1))) return Accounts.ok(m);
            }
            throw new BackendServer.HttpError(404, "medal not found");
        });
        s.on("POST", "medal_avatar_set", r -> {
            JSONObject u = r.me();
            int offset = r.i(0, "offset");
            if (offset < 0 || offset > 2) throw new BackendServer.HttpError(400, "no such slot");
            for (JSONObject m : medals(st, r, u.getLongValue("userid"), true)) {
                if (m.getLongValue("mid") != r.l(0, "mid")) continue;
                JSONArray slots = u.getJSONArray("medal_slots") != null ? u.getJSONArray("medal_slots") : new JSONArray(java.util.Arrays.asList(null, null, null));
                slots.set(offset, obj("url", m.get("mpic"), "mid", m.get("mid"), "mlevel", 0));
                u.put("medal_slots", slots);
                return obj("res", 1, "data", worn(u));
            }
            return obj("res", 0, "data", null); // not a medal the user has earned
        });
        s.on("GET", "medal/*", r -> {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(24, 24, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 24; x++) for (int y = 0; y < 24; y++) img.setRGB(x, y, 0xE0A020);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", png);
            return new BackendServer.Raw(200, "image/png", png.toByteArray(), null);
        });
        // Clubs ranked by their members' rides: the year (rank_type 3, timeType 0) or the month (rank_type 4, timeType 1).
        s.on("GET", "rank_list_team", r -> {
            JSONObject main = st.clubs.first(c -> st.set("club_members:" + c.getLongValue("id")).contains(r.uid()));
            List<JSONObject> types = new ArrayList<>();
            for (int t = 3; t <= 4; t++) {
                int mine = 0;
                for (JSONObject c : clubRanking(st, r, t == 4)) {
                    if (main != null && c.getLongValue("id") == main.getLongValue("id")) mine = c.getIntValue("rank");
                }
                types.add(obj("area_type", 0, "rank_type", t, "area_id", 0, "title", t == 3 ? "Clubs this year" : "Clubs this month", "rank", mine));
            }
            return Accounts.ok(types);
        });
        s.on("GET", "team_rank", r -> {
            int limit = r.i(20, "limit");
            return Accounts.ok(Store.page(clubRanking(st, r, r.i(0, "timeType") == 1), r.i(0, "page") * limit, limit));
        });
        s.on("GET", "team_ranking", r -> {
            long area = r.l(0, "area_id");
            List<JSONObject> ranked = new ArrayList<>();
            JSONObject team = null;
            for (JSONObject c : clubRanking(st, r, r.i(3, "rank_type") == 4)) {
                if (area <= 0 || c.getLongValue("city_id") == area) ranked.add(c);
                if (c.getLongValue("id") == r.l(0, "team_id")) team = c;
            }
            int limit = r.i(20, "limit");
            JSONObject out = obj("rank", Store.page(ranked, r.i(0, "page") * limit, limit));
            if (team != null) out.put("team", team);
            return out;
        });
        BackendServer.Handler rank = r -> {
            List<JSONObject> ranked = ranking(st, r.i(0, "time_type"), r.i(0, "sport_type"));
            JSONObject mine = null;
            for (JSONObject e : ranked) {
                if (e.getLongValue("userid") == r.uid()) mine = e;
            }
            if (mine == null && r.user != null) mine = entry(r.user, 0, 0, 0);
            int limit = r.i(20, "limit");
            return obj("user", mine, "rank", Store.page(ranked, r.i(0, "page") * limit, limit));
        };
        s.on("GET", "rank_users_hot", rank);
        s.on("GET", "rank/users_hot", rank);
        s.on("GET", "rank_list_user", r -> {
            List<JSONObject> types = new ArrayList<>();
            String[] titles = {"Weekly distance", "Monthly distance", "Yearly distance", "All-time distance"};
            for (int t = 1; t <= 4; t++) {
                int myRank = 0;
                for (JSONObject e : ranking(st, t, r.i(0, "sport_type"))) {
                    if (e.getLongValue("userid") == r.uid()) myRank = e.getIntValue("rank");
                }
                types.add(obj("area_type", 0, "time_type", t, "title", titles[t - 1], "rank", myRank));
            }
            return Accounts.ok(types);
        });
    }

    private static JSONObject own(Store st, BackendServer.Req r) {
        JSONObject w = st.workouts.get(r.l(0, "id", "workout_id"));
        if (w == null || w.getLongValue("user") != r.me().getLongValue("userid")) throw new BackendServer.HttpError(404, "workout not found");
        return w;
    }

    private static Comparator<JSONObject> byStart() {
        return (a, b) -> Long.compare(b.getLongValue("start_time"), a.getLongValue("start_time"));
    }

    private static int yearOf(JSONObject w) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(w.getLongValue("start_time"));
        return c.get(Calendar.YEAR);
    }

    /** A workout as the lists send it: own lists by "workout_id"/"user" id, others with "id"/"user_id" and the user. */
    static JSONObject view(Store st, JSONObject w, long viewer, boolean own) {
        JSONObject o = new JSONObject(true);
        o.putAll(w);
        o.put("id", w.get("workout_id"));
        o.put("user_id", w.get("user"));
        if (!own) o.put("user", Accounts.brief(st.users.get(w.getLongValue("user"))));
        o.put("is_like", st.set("workout_like:" + w.getLongValue("workout_id")).contains(viewer) ? 1 : 0);
        return o;
    }

    private static List<JSONObject> medals(Store st, BackendServer.Req r, long userId, boolean earnedOnly) {
        List<JSONObject> ws = Store.sorted(of(st, userId), (a, b) -> Long.compare(a.getLongValue("start_time"), b.getLongValue("start_time")));
        List<JSONObject> out = new ArrayList<>();
        for (Object[] m : MEDALS) {
            double sum = 0;
            long earned = 0;
            for (JSONObject w : ws) {
                double v = m[3].equals("count") ? 1 : w.getDoubleValue(m[3].equals("single") ? "distance" : (String) m[3]);
                sum = m[3].equals("single") ? Math.max(sum, v) : sum + v;
                if (earned == 0 && sum >= (Double) m[4]) earned = w.getLongValue("end_time");
            }
            if (earnedOnly && earned == 0) continue;
            out.add(obj("mid", m[0], "mtitle", m[1], "mdesc", m[2], "minfo", java.util.Collections.singletonList(obj("url", "", "desc", m[2])), "mstime", earned, "metime", NO_END, "mptype", 0,
                    "mdpic", "", "mpic", "http://" + r.headers.get("host") + "/medal/" + m[0] + ".png", "mmpic", "", "mexpired", "", "munactived", "", "ismm", 0, "mmdesc", "", "mmtitle", "",
                    "jumper", "", "user_id", userId, "achieved", earned > 0 ? 1 : 0));
        }
        return out;
    }

    private static JSONObject commentView(Store st, JSONObject c) {
        JSONObject u = st.users.get(c.getLongValue("user_id")), at = st.users.get(c.getLongValue("informed_user_id"));
        return obj("id", c.get("id"), "workout_id", c.get("target"), "user_id", c.get("user_id"), "user_name", u == null ? "" : u.get("username"),
                "pic_url", u == null ? "" : u.get("avatar"), "medal_small", u == null ? null : worn(u), "content", c.get("content"), "image", c.get("image"),
                "time", c.get("time"), "informed_user_id", c.get("informed_user_id"), "informed_user_name", at == null ? "" : at.get("username"));
    }

    /** The medals a user wears, slot by slot, as profiles send "medal_small". */
    static List<JSONObject> worn(JSONObject u) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray slots = u.getJSONArray("medal_slots");
        for (int i = 0; slots != null && i < slots.size(); i++) {
            if (slots.getJSONObject(i) != null) out.add(slots.getJSONObject(i));
        }
        return out;
    }

    /** Clubs by the distance that their members rode this year or this month, with rank, distance (m) and hot values (credits). */
    private static List<JSONObject> clubRanking(Store st, BackendServer.Req r, boolean month) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR), thisMonth = c.get(Calendar.MONTH);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject club : st.clubs.all()) {
            double dist = 0, credits = 0;
            for (long uid : st.set("club_members:" + club.getLongValue("id"))) {
                for (JSONObject w : of(st, uid)) {
                    c.setTimeInMillis(w.getLongValue("start_time"));
                    if (c.get(Calendar.YEAR) == year && (!month || c.get(Calendar.MONTH) == thisMonth)) {
                        dist += w.getDoubleValue("distance");
                        credits += w.getDoubleValue("credits");
                    }
                }
            }
            JSONObject v = Clubs.view(st, club, r.uid());
            v.put("teamMiles", dist);
            v.put(month ? "month_hot_value" : "year_hot_value", credits);
            v.put(month ? "month_miles" : "total_miles", dist);
            out.add(v);
        }
        out.sort((a, b) -> Double.compare(b.getDoubleValue("teamMiles"), a.getDoubleValue("teamMiles")));
        for (int i = 0; i < out.size(); i++) out.get(i).put("rank", i + 1);
        return out;
    }

    /** Users ranked by distance in the period (1 week, 2 month, 3 year, else all time). */
    private static List<JSONObject> ranking(Store st, int timeType, int sport) {
        Calendar c = Calendar.getInstance();
        if (timeType == 1) c.add(Calendar.DAY_OF_YEAR, -7);
        else if (timeType == 2) c.add(Calendar.MONTH, -1);
        else if (timeType == 3) c.add(Calendar.YEAR, -1);
        long since = timeType >= 1 && timeType <= 3 ? c.getTimeInMillis() : 0;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : st.users.all()) {
            double dist = 0, credits = 0;
            for (JSONObject w : of(st, u.getLongValue("userid"))) {
                if (w.getLongValue("start_time") >= since && (sport == 0 || w.getIntValue("sport") == sport)) {
                    dist += w.getDoubleValue("distance");
                    credits += w.getDoubleValue("credits");
                }
            }
            if (dist > 0) out.add(entry(u, 0, dist, credits));
        }
        out.sort((a, b) -> Double.compare(b.getDoubleValue("miles"), a.getDoubleValue("miles")));
        for (int i = 0; i < out.size(); i++) out.get(i).put("rank", i + 1);
        return out;
    }

    private static JSONObject entry(JSONObject u, int rank, double dist, double credits) {
        JSONObject e = Accounts.brief(u);
        e.put("rank", rank);
        e.put("miles", dist / 1000);
        e.put("hots", (int) credits);
        e.put("medal_small", "");
        return e;
    }
}
