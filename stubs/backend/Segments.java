// Stands in for the app's own HTTP backend, which can't be had here: segments. A segment is a
// stored route (lushu); each time a stored workout's track passes near the route's first point and
// then near its last point is an effort (a lap), ranked by its time over the segment.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Store.obj;

class Segments {

    /** Metres from a route's end points within which a track point passes them. */
    private static final double NEAR = 50;

    static void install(final BackendServer s) {
        final Store st = s.store;
        s.on("GET", "new_segment_info", r -> {
            JSONObject l = lushu(st, r.l(0, "lushu_id"));
            long wid = r.l(0, "workout_id");
            JSONObject e = null, best = null;
            for (JSONObject x : efforts(st, l, 0)) {
                if (x.getLongValue("workout_id") == wid && (e == null || x.getIntValue("duration") < e.getIntValue("duration"))) e = x;
            }
            if (e == null) throw new BackendServer.HttpError(404, "workout did not pass this segment");
            for (JSONObject x : ranked(st, l, 0)) {
                if (x.getLongValue("user_id") == e.getLongValue("user_id")) best = x;
            }
            JSONObject info = new JSONObject(true);
            info.putAll(l);
            info.remove("point");
            // The segment's duration is read in seconds (an int), best_rank's as a long duration in ms.
            return obj("segment", e, "best_rank", obj("workout_id", best.get("workout_id"), "rank", best.get("rank"),
                    "duration", best.getLongValue("duration") * 1000), "lushu_info", info);
        });
        s.on("GET", "new_segment_rank", r -> {
            List<JSONObject> ranked = ranked(st, lushu(st, r.l(0, "lushu_id")), r.i(0, "type"));
            long uid = r.l(r.uid(), "user_id");
            JSONObject mine = null;
            for (JSONObject x : ranked) {
                if (x.getLongValue("user_id") == uid) mine = x;
            }
            int limit = r.i(20, "limit");
            return obj("count", ranked.size(), "my_rank", mine, "rank", Store.page(ranked, r.i(0, "page") * limit, limit));
        });
        s.on("GET", "segment_workout_loop", r -> {
            List<JSONObject> laps = new ArrayList<>();
            JSONObject w = st.workouts.get(r.l(0, "workout_id"));
            for (JSONObject l : st.lushus.all()) {
                if (w == null || (r.p.containsKey("lushu_id") && l.getLongValue("id") != r.l(0, "lushu_id"))) continue;
                for (JSONObject e : passes(st, l, w)) laps.add(obj("duration", e.get("duration"), "speed", e.get("avs")));
            }
            return obj("result", 0, "data", JSON.toJSONString(laps.isEmpty() ? laps : java.util.Collections.singletonList(obj("segments", laps))));
        });
        s.on("GET", "segment_my", r -> {
            long uid = r.me().getLongValue("userid");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject l : st.lushus.all()) {
                for (JSONObject x : ranked(st, l, 0)) {
                    if (x.getLongValue("user_id") == uid) out.add(x);
                }
            }
            int limit = r.i(20, "limit");
            return obj("segments", Store.page(out, r.i(0, "page") * limit, limit));
        });
        s.on("GET", "segment_my_count", r -> {
            long uid = r.me().getLongValue("userid");
            int n = 0;
            for (JSONObject l : st.lushus.all()) {
                for (JSONObject x : ranked(st, l, 0)) {
                    if (x.getLongValue("user_id") == uid) n++;
                }
            }
            return Accounts.ok(obj("segment_count", n));
        });
        s.on("GET", "segment_my_list/*", r -> {
            long uid = r.l(r.uid(), "user_id");
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject e : efforts(st, lushu(st, Long.parseLong(r.seg(1))), 0)) {
                if (e.getLongValue("user_id") == uid) mine.add(e);
            }
            mine.sort((a, b) -> a.getIntValue("duration") - b.getIntValue("duration"));
            for (int i = 0; i < mine.size(); i++) mine.get(i).put("rank", i + 1);
            int limit = r.i(20, "limit");
            return obj("segments", Store.page(mine, r.i(0, "page") * limit, limit));
        });
        s.on("GET", "segment_workout", r -> {
            JSONObject w = st.workouts.get(r.l(0, "workout_id"));
            if (w == null) throw new BackendServer.HttpError(404, "workout not found");
            return obj("workout", Workouts.view(st, w, r.uid(), true), "user", Accounts.brief(st.users.get(w.getLongValue("user"))));
        });
        s.on("GET", "segment_points", r -> {
            List<JSONObject> pts = st.points.getOrDefault(r.l(0, "workout_id"), new ArrayList<>());
            StringBuilder enc = new StringBuilder();
            long lat = 0, lng = 0;
            for (JSONObject p : pts) {
                long la = Math.round(p.getDoubleValue("latitude") * 1e5), lo = Math.round(p.getDoubleValue("longitude") * 1e5);
                encode(enc, la - lat);
                encode(enc, lo - lng);
                lat = la;
                lng = lo;
            }
            return obj("points", pts, "encoding_points", enc.toString());
        });
    }

    /** One value of an encoded polyline (as the app's decodePolyline reads it). */
    private static void encode(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    private static JSONObject lushu(Store st, long id) {
        JSONObject l = st.lushus.get(id);
        if (l == null || l.getJSONArray("point") == null || l.getJSONArray("point").size() < 2) {
            throw new BackendServer.HttpError(404, "segment not found");
        }
        return l;
    }

    /** Each user's best effort on the segment in the period (type 1 this year, 2 this month, else all), fastest first, ranked. */
    private static List<JSONObject> ranked(Store st, JSONObject l, int type) {
        Map<Long, JSONObject> best = new LinkedHashMap<>();
        for (JSONObject e : efforts(st, l, type)) {
            JSONObject b = best.get(e.getLongValue("user_id"));
            if (b == null || e.getIntValue("duration") < b.getIntValue("duration")) best.put(e.getLongValue("user_id"), e);
        }
        List<JSONObject> out = Store.sorted(new ArrayList<>(best.values()), (a, b) -> a.getIntValue("duration") - b.getIntValue("duration"));
        for (int i = 0; i < out.size(); i++) out.get(i).put("rank", i + 1);
        return out;
    }

    /** Every pass of every visible stored workout over the segment, in the period. */
    private static List<JSONObject> efforts(Store st, JSONObject l, int type) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        if (type == 1) c.set(Calendar.MONTH, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        long since = type == 1 || type == 2 ? c.getTimeInMillis() : 0;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject w : st.workouts.where(w -> !w.getBooleanValue("hidden") && w.getLongValue("start_time") >= since)) {
            out.addAll(passes(st, l, w));
        }
        return out;
    }

    /** The workout's passes over the segment: from its last point near the route's start to the next near its end. */
    private static List<JSONObject> passes(Store st, JSONObject l, JSONObject w) {
        JSONArray route = l.getJSONArray("point");
        if (route == null || route.size() < 2) return new ArrayList<>();
        JSONObject a = route.getJSONObject(0), z = route.getJSONObject(route.size() - 1);
        List<JSONObject> pts = st.points.getOrDefault(w.getLongValue("workout_id"), new ArrayList<>());
        List<int[]> found = new ArrayList<>();
        int from = -1;
        for (int i = 0; i < pts.size(); i++) {
            if (near(pts.get(i), a)) from = i;
            else if (from >= 0 && near(pts.get(i), z)) {
                found.add(new int[]{from, i});
                from = -1;
            }
        }
        List<JSONObject> out = new ArrayList<>();
        JSONObject u = st.users.get(w.getLongValue("user"));
        for (int[] f : found) {
            double dist = 0;
            for (int i = f[0] + 1; i <= f[1]; i++) {
                dist += Store.distance(pts.get(i - 1).getDoubleValue("latitude"), pts.get(i - 1).getDoubleValue("longitude"),
                        pts.get(i).getDoubleValue("latitude"), pts.get(i).getDoubleValue("longitude"));
            }
            long t0 = pts.get(f[0]).getLongValue("time");
            int secs = (int) ((pts.get(f[1]).getLongValue("time") - t0) / 1000);
            JSONObject e = obj("workout_id", w.get("workout_id"), "uuid", w.get("uuid"), "user_id", w.get("user"),
                    "lushu_id", l.get("id"), "lushu_title", l.get("title"), "lushu_distance", l.getDoubleValue("distance"),
                    "segment_start", f[0], "segment_end", f[1], "duration", secs, "avs", secs > 0 ? dist / secs : 0, "distance", dist,
                    "start_time", t0, "workout_title", w.get("title"), "sport", w.getIntValue("sport"), "segment_loop_count", found.size(),
                    "count", found.size(), "comment_count", w.getIntValue("comment_count"), "like_count", w.getIntValue("like_count"),
                    "max_speed", w.getDoubleValue("max_speed"), "avg_heartrate", w.getIntValue("avg_heartrate"),
                    "avg_cadence", w.getIntValue("avg_cadence"), "max_altitude", w.getDoubleValue("max_altitude"));
            if (u != null) {
                e.put("user_name", u.get("username"));
                e.put("pic_url", u.get("avatar"));
                e.put("ulevel", u.getIntValue("ulevel"));
            }
            out.add(e);
        }
        return out;
    }

    private static boolean near(JSONObject p, JSONObject routePoint) {
        return Store.distance(p.getDoubleValue("latitude"), p.getDoubleValue("longitude"),
                routePoint.getDoubleValue("lat"), routePoint.getDoubleValue("lng")) <= NEAR;
    }
}
