// Stands in for the app's own HTTP backend, which can't be had here: a finished ride's summary
// and reward, the climbs (slopes) found in a stored workout's track points, and the FIT upload
// (signed with the client's key).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmin.fit.Decode;
import com.garmin.fit.MesgNum;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static backend.Store.obj;

/**
 * Serves a ride's afterlife over the shared Store: the upload handler checks the client's sign
 * over the FIT file's MD5 and device fields, decodes the file with the Garmin FIT SDK, and keeps
 * its session totals as a workout and its position records as track points keyed by the new
 * workout_id. The finish handler compares a workout's totals with the user's other workouts. The
 * slope handlers read those stored points back through distances() and slopes(), which Routes also
 * calls for a route's profile.
 */
class Rides {

    /** A climb's category by its elevation gain (m): below 80 is "1", ..., 640 and more "HC". */
    private static final double[] CATEGORY_GAIN = {80, 160, 320, 640};
    /** A climb ends where the track drops this far (m) below its top. */
    private static final double DROP = 10;
    /** Least gain (m) and grade of a climb. */
    private static final double MIN_GAIN = 10, MIN_GRADE = 0.02;
    /** Points in the "low" slope sample. */
    private static final int LOW_SAMPLES = 200;
    /** FIT time starts on 1989-12-31 00:00 UTC. */
    private static final long FIT_EPOCH_MS = 631065600000L;

    static void install(final BackendServer s) {
        final Store st = s.store;
        s.on("GET", "workout/finish/*", r -> {
            JSONObject w = workout(st, r.seg(2));
            List<JSONObject> records = new ArrayList<>();
            String[][] kinds = {{"distance", "Longest ride", "m"}, {"duration", "Longest time", "s"},
                    {"elevation_gain", "Most climbing", "m"}, {"max_speed", "Top speed", "m/s"}};
            for (String[] k : kinds) {
                double v = w.getDoubleValue(k[0]);
                boolean best = v > 0;
                for (JSONObject o : Workouts.of(st, w.getLongValue("user"))) {
                    if (o != w && o.getDoubleValue(k[0]) >= v) best = false;
                }
                if (best) records.add(obj("icon", "", "title", k[1], "value", Math.round(v * 10) / 10d + " " + k[2]));
            }
            return Accounts.ok(obj("career_records", records));
        });
        s.on("POST", "workout/reward/*/*/*", r -> {
            r.me();
            boolean first = st.set("workout_reward:" + r.seg(4)).add(r.uid());
            return Accounts.ok(obj("received", true, "first", first));
        });
        s.on("GET", "workout/slope/*", r -> {
            JSONObject w = workout(st, r.seg(2));
            List<JSONObject> slopes = slopes(w, points(st, w));
            Map<String, JSONObject> overview = new LinkedHashMap<>();
            List<JSONObject> coordinates = new ArrayList<>();
            for (JSONObject sl : slopes) {
                String c = sl.getString("category");
                overview.computeIfAbsent(c, k -> obj("category", k, "name", k, "count", 0));
                overview.get(c).put("count", overview.get(c).getIntValue("count") + 1);
                coordinates.add(obj("end_latitude", sl.get("end_latitude"), "end_longitude", sl.get("end_longitude"), "category", c));
            }
            return Accounts.ok(obj("slope_thumbnails", obj("slope_thumbnail", "", "slope_thumbnail_with_category", ""),
                    "slopes", slopes, "slope_coordinates", coordinates, "slope_overview", new ArrayList<>(overview.values())));
        });
        s.on("GET", "workout/slope/points/*/*", r -> {
            JSONObject w = workout(st, r.seg(3));
            List<JSONObject> pts = points(st, w);
            double[] dist = distances(pts);
            int step = "low".equals(r.seg(4)) ? step(pts.size()) : 1;
            List<Float> alt = new ArrayList<>(), d = new ArrayList<>();
            List<Long> time = new ArrayList<>();
            for (int i = 0; i < pts.size(); i += step) {
                alt.add(pts.get(i).getFloatValue("altitude"));
                d.add((float) dist[i]);
                time.add(pts.get(i).getLongValue("time"));
            }
            return Accounts.ok(obj("altitudes", alt, "distance", d, "time", time));
        });
        s.on("POST", "workout/v1/upload", r -> {
            long uid = r.me().getLongValue("userid");
            byte[] fit = r.files.get("file");
            if (fit == null) throw new BackendServer.HttpError(400, "no file");
            // The sign covers the file's MD5, the device's manufacturer, model and sn and the time, as "k=v&..." sorted by key.
            String md5 = md5(fit);
            JSONObject device = JSON.parseObject(r.s("equipment_info"));
            Map<String, Object> signed = new TreeMap<>();
            signed.put("file_md5", md5);
            signed.put("time_unix", r.s("time_unix"));
            for (String k : new String[]{"manufacturer", "model", "sn"}) signed.put(k, device == null ? null : device.getString(k));
            StringBuilder content = new StringBuilder();
            for (Map.Entry<String, Object> e : signed.entrySet()) {
                if (e.getValue() != null) content.append(content.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
            if (!s.signedByClient(content.toString(), r.s("sign"))) throw new BackendServer.HttpError(403, "bad sign");
            JSONObject w = obj("user", uid, "upload_count", 1, "like_count", 0, "comment_count", 0, "hidden", false,
                    "title", r.s("name"), "equipment_info", r.s("equipment_info"), "uuid", md5, "sport", 3);
            List<JSONObject> pts = new ArrayList<>();
            try {
                new Decode().read(new ByteArrayInputStream(fit), m -> {
                    if (m.getNum() == MesgNum.SESSION) {
                        SessionMesg ss = new SessionMesg(m);
                        if (ss.getStartTime() != null) w.put("start_time", ss.getStartTime().getDate().getTime());
                        w.put("distance", ss.getTotalDistance() == null ? 0 : ss.getTotalDistance());
                        w.put("duration", ss.getTotalTimerTime() == null ? 0 : Math.round(ss.getTotalTimerTime()));
                        w.put("elevation_gain", ss.getTotalAscent() == null ? 0 : ss.getTotalAscent());
                        w.put("max_speed", ss.getMaxSpeed() == null ? 0 : ss.getMaxSpeed());
                    } else if (m.getNum() == MesgNum.RECORD) {
                        RecordMesg rec = new RecordMesg(m);
                        if (rec.getPositionLat() == null || rec.getPositionLong() == null) return;
                        pts.add(obj("latitude", rec.getPositionLat() * 180d / 0x80000000L, "longitude", rec.getPositionLong() * 180d / 0x80000000L,
                                "altitude", rec.getAltitude() == null ? 0 : rec.getAltitude(), "speed", rec.getSpeed() == null ? 0 : rec.getSpeed(),
                                "time", rec.getTimestamp() == null ? 0 : rec.getTimestamp().getDate().getTime(),
                                "heartrate", rec.getHeartRate() == null ? 0 : rec.getHeartRate(), "cadence", rec.getCadence() == null ? 0 : rec.getCadence()));
                    }
                });
            } catch (RuntimeException e) {
                throw new BackendServer.HttpError(400, "not a FIT file: " + e.getMessage());
            }
            if (!w.containsKey("start_time")) w.put("start_time", pts.isEmpty() ? FIT_EPOCH_MS : pts.get(0).getLongValue("time"));
            w.put("end_time", w.getLongValue("start_time") + w.getLongValue("duration") * 1000);
            st.workouts.add(w);
            for (JSONObject p : pts) p.put("workout_id", w.get("workout_id"));
            st.points.put(w.getLongValue("workout_id"), pts);
            w.put("modify_time", System.currentTimeMillis());
            w.put("last_upload", System.currentTimeMillis());
            return Accounts.ok(obj("workout_id", w.get("workout_id")));
        });
    }

    private static String md5(byte[] data) throws java.security.NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    private static JSONObject workout(Store st, String id) {
        JSONObject w = st.workouts.get(Long.parseLong(id));
        if (w == null) throw new BackendServer.HttpError(404, "workout not found");
        return w;
    }

    private static List<JSONObject> points(Store st, JSONObject w) {
        return st.points.getOrDefault(w.getLongValue("workout_id"), new ArrayList<>());
    }

    private static int step(int n) {
        return Math.max(1, (n + LOW_SAMPLES - 1) / LOW_SAMPLES);
    }

    /** Metres along the track at each point. */
    static double[] distances(List<JSONObject> pts) {
        double[] d = new double[pts.size()];
        for (int i = 1; i < d.length; i++) {
            JSONObject a = pts.get(i - 1), b = pts.get(i);
            d[i] = d[i - 1] + Store.distance(a.getDoubleValue("latitude"), a.getDoubleValue("longitude"),
                    b.getDoubleValue("latitude"), b.getDoubleValue("longitude"));
        }
        return d;
    }

    /** The climbs of a track: from a low point up to the top before the track drops DROP below it. */
    static List<JSONObject> slopes(JSONObject w, List<JSONObject> pts) {
        int n = pts.size(), step = step(n);
        double[] d = distances(pts), a = new double[n];
        for (int i = 0; i < n; i++) a[i] = pts.get(i).getDoubleValue("altitude");
        List<JSONObject> out = new ArrayList<>();
        int i = 0;
        while (i < n - 1) {
            if (a[i + 1] <= a[i]) {
                i++;
                continue;
            }
            int top = i;
            for (int j = i + 1; j < n && a[top] - a[j] <= DROP; j++) {
                if (a[j] > a[top]) top = j;
            }
            double gain = a[top] - a[i], dist = d[top] - d[i];
            if (gain >= MIN_GAIN && dist > 0 && gain / dist >= MIN_GRADE) out.add(slope(w, pts, d, a, i, top, out.size(), step));
            i = top;
        }
        return out;
    }

    private static JSONObject slope(JSONObject w, List<JSONObject> pts, double[] d, double[] a, int from, int to, int index, int step) {
        JSONObject p0 = pts.get(from), p1 = pts.get(to);
        double gain = a[to] - a[from], dist = d[to] - d[from], maxGrade = 0, maxSpeed = 0;
        int maxHr = 0, maxCad = 0, maxPower = 0;
        double hr = 0, cad = 0, power = 0;
        for (int k = from; k <= to; k++) {
            JSONObject p = pts.get(k);
            if (k > from && d[k] > d[k - 1]) maxGrade = Math.max(maxGrade, (a[k] - a[k - 1]) / (d[k] - d[k - 1]));
            maxSpeed = Math.max(maxSpeed, p.getDoubleValue("speed"));
            maxHr = Math.max(maxHr, p.getIntValue("heartrate"));
            maxCad = Math.max(maxCad, p.getIntValue("cadence"));
            maxPower = Math.max(maxPower, p.getIntValue("power"));
            hr += p.getIntValue("heartrate");
            cad += p.getIntValue("cadence");
            power += p.getIntValue("power");
        }
        int count = to - from + 1, level = 0;
        while (level < CATEGORY_GAIN.length && gain >= CATEGORY_GAIN[level]) level++;
        long t0 = p0.getLongValue("time"), t1 = p1.getLongValue("time");
        int duration = (int) Math.max(0, (t1 - t0) / 1000);
        JSONObject o = obj("index", index, "start_index", from, "end_index", to, "sample_start_index", from / step, "sample_end_index", to / step,
                "start_dis", d[from], "end_dis", d[to], "distance", dist, "distance_3d", (int) Math.round(Math.hypot(dist, gain)),
                "start_altitude", a[from], "end_altitude", a[to], "elevation_gain", gain, "avg_grade", gain / dist, "max_grade", maxGrade,
                "start_latitude", p0.get("latitude"), "start_longitude", p0.get("longitude"),
                "end_latitude", p1.get("latitude"), "end_longitude", p1.get("longitude"),
                "start_time", t0, "end_time", t1, "duration", duration, "avg_speed", duration > 0 ? dist / duration : 0, "max_speed", maxSpeed,
                "vam", duration > 0 ? gain * 3600 / duration : 0, "avg_heartrate", (int) (hr / count), "max_heartrate", maxHr,
                "avg_cadence", (int) (cad / count), "max_cadence", maxCad, "avg_power", (int) (power / count), "max_power", maxPower,
                "category", level == CATEGORY_GAIN.length ? "HC" : String.valueOf(level + 1), "level", level + 1,
                "score", gain * gain / dist, "estimate_time", duration, "sport_type", w.getIntValue("sport"));
        return o;
    }
}
