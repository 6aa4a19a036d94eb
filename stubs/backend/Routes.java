// Stands in for the app's own HTTP backend, which can't be had here: routes (lushu) uploaded,
// searched, fetched, downloaded, collected and commented.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static backend.Store.obj;

/**
 * Keeps routes in st.lushus, with upload points moved from GCJ-02 to WGS-84 and any gzipped
 * direction JSON stored unzipped under "lushu/<id>.json" in st.files. Collect and like state lives
 * in Store sets keyed "lushu_collect:<uid>", "lushu_collectors:<id>" and "collection_like:<id>".
 * The list handlers filter, then page through views(), which adds the owner, counts and collect
 * flag. Downloads first call Levels.charge, then redirect to or serve file(). file() bumps
 * download_time, which heat() adds to the collector count for the hot ordering. track() feeds both
 * the chart data and Rides.slopes for the profile.
 */
class Routes {

    /** A route starts or ends near a point within this many metres. */
    private static final double NEAR = 10000;
    /** Recommended collections per page. */
    private static final int PAGE = 20;

    static void install(final BackendServer s) {
        final Store st = s.store;
        s.on("POST", "lushu_upload", r -> {
            long uid = r.me().getLongValue("userid");
            JSONObject info = JSON.parseObject(r.s("info"));
            JSONObject l = st.lushus.first(x -> x.getLongValue("user_id") == uid && x.getString("uuid").equals(info.getString("uuid")));
            if (l == null) l = st.lushus.add(obj("user_id", uid, "create_time", System.currentTimeMillis() / 1000, "download_time", 0)); // in seconds, as the app reads it
            l.putAll(info);
            l.put("search_type", 1);
            l.put("modify_time", System.currentTimeMillis());
            JSONArray pts = info.getJSONArray("point");
            for (int i = 0; pts != null && i < pts.size(); i++) { // sent in GCJ-02, held (and written in a GPX) in WGS-84
                JSONObject p = pts.getJSONObject(i);
                LatLng w = wgs84(p.getDoubleValue("lat"), p.getDoubleValue("lng"));
                p.put("lat", w.latitude);
                p.put("lng", w.longitude);
            }
            if (pts != null && !pts.isEmpty()) {
                l.put("start_lat", pts.getJSONObject(0).getDoubleValue("lat"));
                l.put("start_lng", pts.getJSONObject(0).getDoubleValue("lng"));
            }
            byte[] file = r.files.get("upload_file_name");
            if (file != null) st.files.put("lushu/" + l.getLongValue("id") + ".json", BackendServer.gunzip(file));
            return obj("code", 0, "lushu_id", l.get("id"), "uuid", l.get("uuid"));
        });
        s.on("GET", "lushu_search", r -> {
            String q = r.s("query");
            double lat = r.d(0, "lat"), lng = r.d(0, "lng"), endLat = r.d(0, "end_lat"), endLng = r.d(0, "end_lng");
            int type = r.i(0, "type");
            // By area: 4 near a start point (lat/lng), 5 near an end point (end_lat/end_lng), 6 both.
            boolean byStart = type == 4 || type == 6, byEnd = type == 5 || type == 6;
            List<JSONObject> found = st.lushus.where(l -> !l.getBooleanValue("deleted")
                    && (q == null || q.isEmpty() || String.valueOf(l.get("title")).contains(q) || String.valueOf(l.get("desc")).contains(q))
                    && (!byStart || Store.distance(lat, lng, l.getDoubleValue("start_lat"), l.getDoubleValue("start_lng")) <= NEAR)
                    && (!byEnd || end(st, l) != null && Store.distance(endLat, endLng, end(st, l)[0], end(st, l)[1]) <= NEAR));
            if (r.p.containsKey("lat")) {
                found.sort((a, b) -> Double.compare(Store.distance(lat, lng, a.getDoubleValue("start_lat"), a.getDoubleValue("start_lng")),
                        Store.distance(lat, lng, b.getDoubleValue("start_lat"), b.getDoubleValue("start_lng"))));
            }
            return views(st, r, found, r.i(0, "page") * r.i(20, "limit"), r.i(20, "limit"));
        });
        s.on("GET", "lushu_hot", r -> views(st, r, Store.sorted(st.lushus.where(l -> !l.getBooleanValue("deleted")),
                (a, b) -> Integer.compare(heat(st, b), heat(st, a))), r.i(0, "page") * r.i(20, "limit"), r.i(20, "limit")));
        s.on("GET", "lushus_mine", r -> {
            long uid = r.me().getLongValue("userid");
            return views(st, r, st.lushus.where(l -> l.getLongValue("user_id") == uid && !l.getBooleanValue("deleted")),
                    r.i(0, "offset"), r.i(20, "limit"));
        });
        s.on("GET", "lushu_collect", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (long id : st.set("lushu_collect:" + r.me().getLongValue("userid"))) {
                if (st.lushus.get(id) != null) out.add(st.lushus.get(id));
            }
            return views(st, r, out, 0, 0);
        });
        s.on("POST", "lushu_collect", r -> {
            JSONObject l = lushu(st, r.l(0, "lushu_id"));
            boolean on = st.toggle("lushu_collect:" + r.me().getLongValue("userid"), l.getLongValue("id"), !"delete".equals(r.s("action")));
            if (on) st.set("lushu_collectors:" + l.getLongValue("id")).add(r.uid());
            else st.set("lushu_collectors:" + l.getLongValue("id")).remove(r.uid());
            return obj("code", 0, "is_collect", on, "collect_num", st.set("lushu_collectors:" + l.getLongValue("id")).size());
        });
        s.on("GET", "lushu_info", r -> {
            JSONObject l = view(st, r, lushu(st, r.l(0, "lushu_id")));
            l.put("comment", Store.page(comments(st, l.getLongValue("id")), r.i(0, "offset"), r.i(0, "limit")));
            return l;
        });
        s.on("POST", "lushu_comment", r -> {
            JSONObject l = lushu(st, r.l(0, "lushu_id"));
            if (r.i(0, "action") == 1) {
                JSONObject c = st.comments.get(r.l(0, "comment_id"));
                if (c == null) throw new BackendServer.HttpError(404, "comment not found");
                c.put("like_count", st.toggle("comment_like:" + c.getLongValue("id"), r.me().getLongValue("userid"), null) ? 1 : 0);
                return obj("result", 0);
            }
            JSONObject u = r.me();
            JSONObject c = st.comments.add(obj("kind", "lushu", "target", l.get("id"), "user_id", u.get("userid"),
                    "user_name", u.get("username"), "user_pic", u.get("avatar"), "ulevel", u.getIntValue("ulevel"),
                    "content", r.s("comment", "content"), "type", r.i(0, "type"), "image", r.s("image"), "time", System.currentTimeMillis() / 1000));
            JSONObject parent = st.comments.get(r.l(0, "reply_ids"));
            if (parent != null) c.put("reply_user", java.util.Collections.singletonList(obj("user_id", parent.get("user_id"), "user_name", parent.get("user_name"))));
            return obj("result", 0, "code", 0, "id", c.get("id"));
        });
        s.on("*", "toggle_delete_lushu", r -> {
            JSONObject l = lushu(st, r.l(0, "id"));
            if (l.getLongValue("user_id") != r.me().getLongValue("userid")) throw new BackendServer.HttpError(403, "not your route");
            l.put("deleted", !l.getBooleanValue("deleted"));
            return obj("code", 0);
        });
        s.on("GET", "lushu_download", r -> {
            JSONObject l = st.lushus.first(x -> x.getString("uuid").equals(r.s("lushu_uuid")));
            if (l == null) throw new BackendServer.HttpError(404, "route not found");
            Levels.charge(st, r.me(), "lushuDownload", "lushu_download", "download_lushu");
            return redirect(st, l);
        });
        s.on("GET", "download_lushu/*", r -> {
            JSONObject l = lushu(st, Long.parseLong(r.seg(1)));
            Levels.charge(st, r.me(), "lushuDownload", "lushu_download", "download_lushu");
            return file(st, l);
        });
        s.on("GET", "download_workout/*", r -> {
            // A route made from a workout (search type 2): the workout's track as GPX.
            JSONObject w = st.workouts.get(Long.parseLong(r.seg(1)));
            if (w == null) throw new BackendServer.HttpError(404, "workout not found");
            Levels.charge(st, r.me(), "workoutExport", "download_workout");
            for (JSONObject l : st.lushus.where(x -> x.getLongValue("workout_id") == w.getLongValue("workout_id"))) {
                l.put("download_time", l.getIntValue("download_time") + 1);
            }
            StringBuilder g = gpxHead(w.getString("title"));
            for (JSONObject p : st.points.getOrDefault(w.getLongValue("workout_id"), new ArrayList<>())) {
                g.append("<trkpt lat=\"").append(p.get("latitude")).append("\" lon=\"").append(p.get("longitude")).append("\"></trkpt>\n");
            }
            return gpx(g);
        });
        // Recommended route collections: each stored route is one, nearest to the request's point first.
        s.on("GET", "collection_list", r -> {
            st.countCall(r.uid(), "collection_list/" + r.i(0, "page")); // the pages asked, each by its number
            double lat = r.d(0, "lat"), lng = r.d(0, "lng");
            List<JSONObject> list = Store.sorted(st.lushus.where(l -> !l.getBooleanValue("deleted") && (r.i(0, "type") == 0 || l.getIntValue("sport") == r.i(0, "type"))),
                    (a, b) -> Double.compare(Store.distance(lat, lng, a.getDoubleValue("start_lat"), a.getDoubleValue("start_lng")),
                            Store.distance(lat, lng, b.getDoubleValue("start_lat"), b.getDoubleValue("start_lng"))));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject l : Store.page(list, r.i(0, "page") * PAGE, PAGE)) out.add(collection(st, l));
            return obj("lushu_collection", out);
        });
        s.on("GET", "collection_info", r -> {
            JSONObject l = lushu(st, r.l(0, "id"));
            JSONObject c = collection(st, l);
            c.put("collection", java.util.Collections.singletonList(view(st, r, l)));
            return c;
        });
        s.on("POST", "collection_like", r -> {
            JSONObject l = lushu(st, r.l(0, "lushu_collection_id"));
            st.toggle("collection_like:" + l.getLongValue("id"), r.me().getLongValue("userid"), true);
            return obj("code", 0, "like_count", st.set("collection_like:" + l.getLongValue("id")).size());
        });
        s.on("POST", "lushu_check", r -> {
            List<JSONObject> out = new ArrayList<>();
            JSONArray ids = r.p.getJSONArray("lushu_id");
            for (int i = 0; ids != null && i < ids.size(); i++) {
                JSONObject l = st.lushus.get(ids.getLongValue(i));
                if (l != null) out.add(obj("id", l.get("id"), "modify_time", l.getLongValue("modify_time")));
            }
            return obj("lushu", out);
        });
        s.on("GET", "lushu_chart_data", r -> {
            List<JSONObject> pts = track(st, lushu(st, r.l(0, "lushu_id")), r.i(0, "return_num"));
            List<Object> latlngs = new ArrayList<>(), altitudes = new ArrayList<>();
            for (JSONObject p : pts) {
                latlngs.add(java.util.Arrays.asList(p.getDoubleValue("latitude"), p.getDoubleValue("longitude")));
                altitudes.add(p.getDoubleValue("altitude"));
            }
            return obj("result", 1, "data", obj("latlngs", latlngs, "altitudes", altitudes));
        });
        s.on("GET", "lushu_profile_data", r -> {
            JSONObject l = lushu(st, r.l(0, "lushu_id"));
            // The climbs of the profile that lushu_chart_data gives for the same return_num, so that the sample
            // indices are its points' (the end one past the last); the category is the climb's score, its length
            // in metres times its grade in percent.
            List<JSONObject> slopes = new ArrayList<>();
            for (JSONObject sl : Rides.slopes(obj("sport", l.getIntValue("sport")), track(st, l, r.i(0, "return_num")))) {
                slopes.add(obj("index", sl.get("index"), "sporttype", sl.get("sport_type"), "category", Math.round(sl.getDoubleValue("elevation_gain") * 100),
                        "maxgrade", sl.get("max_grade"), "avggrade", sl.get("avg_grade"), "distance", sl.get("distance"),
                        "distance3d", sl.get("distance_3d"), "elevationgain", sl.get("elevation_gain"), "startindex", sl.get("start_index"),
                        "endindex", sl.get("end_index"), "sample_start_index", sl.get("start_index"), "sample_end_index", sl.getIntValue("end_index") + 1,
                        "startdis", sl.get("start_dis"), "enddis", sl.get("end_dis"), "startaltitude", sl.get("start_altitude"), "endaltitude", sl.get("end_altitude")));
            }
            return obj("result", 1, "data", obj("lushuslope", slopes));
        });
        s.on("GET", "files/lushu/*", r -> {
            JSONObject l = lushu(st, Long.parseLong(r.seg(2).replaceAll("\\..*", "")));
            return file(st, l);
        });
    }

    /** A route as a recommended collection (RecommendationLushu). */
    private static JSONObject collection(Store st, JSONObject l) {
        JSONObject u = st.users.get(l.getLongValue("user_id"));
        return obj("id", l.get("id"), "title", l.get("title"), "description", l.getString("desc") == null ? "" : l.get("desc"),
                "pic", l.getString("image") == null ? "" : l.get("image"), "like_count", st.set("collection_like:" + l.getLongValue("id")).size(),
                "time", l.getLongValue("create_time"), "style", 0, "user_id", l.getLongValue("user_id"),
                "user_name", u == null ? "" : u.get("username"), "user_avator", u == null ? "" : u.get("avatar"), "medal_small", "", "plate_num", "");
    }

    /** A route's points with their altitude: the track of the workout it was made from, else its own points
     *  with the elevation of the nearest stored track point; at most max of them (0: all). */
    private static List<JSONObject> track(Store st, JSONObject l, int max) {
        List<JSONObject> pts = new ArrayList<>();
        if (l.containsKey("workout_id")) {
            pts.addAll(st.points.getOrDefault(l.getLongValue("workout_id"), new ArrayList<>()));
        } else {
            JSONArray own = l.getJSONArray("point");
            for (int i = 0; own != null && i < own.size(); i++) {
                double lat = own.getJSONObject(i).getDoubleValue("lat"), lng = own.getJSONObject(i).getDoubleValue("lng");
                pts.add(obj("latitude", lat, "longitude", lng, "altitude", Maps.elevation(st, lat, lng)));
            }
        }
        if (max <= 0 || pts.size() <= max) return pts;
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < max; i++) out.add(pts.get((int) ((long) i * (pts.size() - 1) / (max - 1))));
        return out;
    }

    /** The route's last point (lat, lng), or null when it has none. */
    private static double[] end(Store st, JSONObject l) {
        List<JSONObject> pts = track(st, l, 0);
        if (pts.isEmpty()) return null;
        JSONObject p = pts.get(pts.size() - 1);
        return new double[]{p.getDoubleValue("latitude"), p.getDoubleValue("longitude")};
    }

    /** The WGS-84 point whose GCJ-02 point this is: moved back by the difference of their BD09 points until none is left. */
    private static LatLng wgs84(double lat, double lng) {
        LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(new LatLng(lat, lng)).convert();
        LatLng w = new LatLng(lat, lng);
        for (int i = 0; i < 5; i++) {
            LatLng at = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(w).convert();
            w = new LatLng(w.latitude + bd.latitude - at.latitude, w.longitude + bd.longitude - at.longitude);
        }
        return w;
    }

    private static JSONObject lushu(Store st, long id) {
        JSONObject l = st.lushus.get(id);
        if (l == null) throw new BackendServer.HttpError(404, "route not found");
        return l;
    }

    private static int heat(Store st, JSONObject l) {
        return st.set("lushu_collectors:" + l.getLongValue("id")).size() + l.getIntValue("download_time");
    }

    private static List<JSONObject> comments(Store st, long lushuId) {
        return st.comments.where(c -> "lushu".equals(c.get("kind")) && c.getLongValue("target") == lushuId);
    }

    private static List<JSONObject> views(Store st, BackendServer.Req r, List<JSONObject> list, int offset, int limit) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : Store.page(list, offset, limit)) out.add(view(st, r, l));
        return out;
    }

    /** A route as parseLushuByServer reads it. */
    private static JSONObject view(Store st, BackendServer.Req r, JSONObject l) {
        JSONObject o = new JSONObject(true);
        o.putAll(l);
        JSONObject u = st.users.get(l.getLongValue("user_id"));
        if (u != null) {
            o.put("user_name", u.get("username"));
            o.put("user_pic", u.get("avatar"));
        }
        o.put("image", l.getString("image") == null ? "" : l.get("image"));
        o.put("comment_num", comments(st, l.getLongValue("id")).size());
        o.put("collect_num", st.set("lushu_collectors:" + l.getLongValue("id")).size());
        o.put("is_collect", st.set("lushu_collect:" + r.uid()).contains(l.getLongValue("id")));
        o.put("is_download", l.getIntValue("download_time") > 0 ? 1 : 0);
        if (l.getIntValue("search_type") == 2) o.put("id", l.get("workout_id")); // a route made from a workout goes by the workout's id
        o.remove("point");
        return o;
    }

    /** Sends the client to the route's file: its direction JSON when one was uploaded, else a GPX of its points. */
    private static Object redirect(Store st, JSONObject l) {
        // The client reads ".jsontest"/".gpxtest" names on any server but the production one.
        String name = "lushu/" + l.getLongValue("id") + (st.files.containsKey("lushu/" + l.getLongValue("id") + ".json") ? ".jsontest" : ".gpxtest");
        return new BackendServer.Raw(302, null, null, "/files/" + name);
    }

    private static Object file(Store st, JSONObject l) {
        l.put("download_time", l.getIntValue("download_time") + 1);
        byte[] json = st.files.get("lushu/" + l.getLongValue("id") + ".json");
        if (json != null) return new BackendServer.Raw(200, "application/json; charset=utf-8", json, null);
        StringBuilder g = gpxHead(l.getString("title"));
        JSONArray pts = l.getJSONArray("point");
        for (int i = 0; pts != null && i < pts.size(); i++) {
            JSONObject p = pts.getJSONObject(i);
            g.append("<trkpt lat=\"").append(p.get("lat")).append("\" lon=\"").append(p.get("lng")).append("\"></trkpt>\n");
        }
        return gpx(g);
    }

    private static StringBuilder gpxHead(String title) {
        return new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"backend\" "
                + "xmlns=\"http://www.topografix.com/GPX/1/1\">\n<trk><name>").append(title == null ? "" : title.replace("<", "&lt;"))
                .append("</name><trkseg>\n");
    }

    private static Object gpx(StringBuilder g) {
        g.append("</trkseg></trk>\n</gpx>\n");
        return new BackendServer.Raw(200, "application/gpx+xml", g.toString().getBytes(StandardCharsets.UTF_8), null);
    }
}
