// Stands in for the app's own HTTP backend, which can't be had here: the map tools it proxies.
// Elevation is read from the nearest stored track point; directions are no routing engine but
// straight legs between the request's points, with their distances, in Baidu's and Google's reply
// formats; the ride map's list of the user's events and clubs.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static backend.Store.obj;

class Maps {

    /** Riding speed (m/s) for the legs' durations. */
    private static final double SPEED = 4.2;
    /** Path points of a leg are at most this far (m) apart. */
    private static final double PATH_STEP = 100;
    /** A stored track point further than this (m) gives no elevation. */
    private static final double NEAR = 2000;

    static void install(final BackendServer s) {
        final Store st = s.store;
        s.on("POST", "elevation", r -> {
            List<JSONObject> results = new ArrayList<>();
            for (double[] p : decode(r.s("encode_str"))) {
                // Unlike Google's Elevation API, whose reply this copies, this stub gives
                // elevation 0 instead of the ground height for a point with no stored track point
                // within NEAR metres, and it always gives resolution 0.
                results.add(obj("elevation", elevation(st, p[0], p[1]), "location", obj("lat", p[0], "lng", p[1]), "resolution", 0));
            }
            return obj("status", "OK", "results", results);
        });
        s.on("GET", "baidu_direction", r -> {
            List<double[]> pts = points(r);
            List<JSONObject> steps = new ArrayList<>();
            double total = 0;
            for (int i = 1; i < pts.size(); i++) {
                double[] a = pts.get(i - 1), b = pts.get(i);
                double d = dist(a, b);
                total += d;
                StringBuilder path = new StringBuilder();
                for (double[] p : leg(a, b)) path.append(path.length() > 0 ? ";" : "").append(p[1]).append(',').append(p[0]);
                steps.add(obj("distance", Math.round(d), "duration", Math.round(d / SPEED), "instructions", "Ride " + Math.round(d) + " m",
                        "stepOriginInstruction", "", "stepDestinationInstruction", "", "turn", 0,
                        "stepOriginLocation", latLng(a), "stepDestinationLocation", latLng(b), "path", path.toString()));
            }
            JSONObject route = obj("distance", Math.round(total), "duration", Math.round(total / SPEED),
                    "originLocation", latLng(pts.get(0)), "destinationLocation", latLng(pts.get(pts.size() - 1)), "steps", steps);
            return obj("status", 0, "message", "ok", "info", obj("copyright", obj("text", "straight legs", "imageUrl", "")),
                    "type", 2, "result", obj("origin", obj("originPt", latLng(pts.get(0))),
                            "destination", obj("destinationPt", latLng(pts.get(pts.size() - 1))), "routes", java.util.Collections.singletonList(route)));
        });
        s.on("GET", "google_direction", r -> {
            List<double[]> pts = points(r);
            List<JSONObject> legs = new ArrayList<>();
            List<double[]> all = new ArrayList<>();
            double n = -90, e = -180, so = 90, w = 180;
            for (int i = 1; i < pts.size(); i++) {
                double[] a = pts.get(i - 1), b = pts.get(i);
                double d = dist(a, b);
                List<double[]> path = leg(a, b);
                all.addAll(path);
                JSONObject dv = obj("value", Math.round(d), "text", Math.round(d) + " m"), tv = obj("value", Math.round(d / SPEED), "text", Math.round(d / SPEED) + " s");
                legs.add(obj("distance", dv, "duration", tv, "start_location", latLng(a), "end_location", latLng(b), "start_address", "", "end_address", "",
                        "steps", java.util.Collections.singletonList(obj("distance", dv, "duration", tv, "start_location", latLng(a), "end_location", latLng(b),
                                "html_instructions", "Ride " + Math.round(d) + " m", "travel_mode", "WALKING", "polyline", obj("points", encode(path))))));
            }
            for (double[] p : pts) {
                n = Math.max(n, p[0]);
                so = Math.min(so, p[0]);
                e = Math.max(e, p[1]);
                w = Math.min(w, p[1]);
            }
            JSONObject route = obj("bounds", obj("northeast", obj("lat", n, "lng", e), "southwest", obj("lat", so, "lng", w)),
                    "copyrights", "straight legs", "summary", "", "legs", legs, "overview_polyline", obj("points", encode(all)), "warnings", new ArrayList<>());
            return obj("status", "OK", "routes", java.util.Collections.singletonList(route));
        });
        s.on("GET", "get_team_activity_lists", r -> {
            long uid = r.me().getLongValue("userid");
            List<JSONObject> events = new ArrayList<>(), teams = new ArrayList<>();
            for (JSONObject ev : st.events.all()) {
                if (st.set("event_users:" + ev.getLongValue("activityId")).contains(uid)) {
                    events.add(obj("taid", ev.get("activityId"), "title", ev.get("activityTitle")));
                }
            }
            for (JSONObject c : st.clubs.all()) {
                Set<Long> members = st.set("club_members:" + c.getLongValue("id"));
                if (members.contains(uid)) teams.add(obj("taid", c.get("id"), "title", c.get("title")));
            }
            return Accounts.ok(obj("activity", events, "team", teams));
        });
    }

    /** The request's points in order: origin, the "|"-separated way points, destination; each "lat,lng". */
    private static List<double[]> points(BackendServer.Req r) {
        List<double[]> pts = new ArrayList<>();
        String way = r.s("waypoints");
        String all = r.s("origin") + (way == null || way.isEmpty() ? "" : "|" + way) + "|" + r.s("destination");
        for (String p : all.split("\\|")) {
            String[] ll = p.split(",");
            try {
                pts.add(new double[]{Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())});
            } catch (RuntimeException ex) {
                throw new BackendServer.HttpError(400, "bad point: " + p);
            }
        }
        return pts;
    }

    private static double dist(double[] a, double[] b) {
        return Store.distance(a[0], a[1], b[0], b[1]);
    }

    private static JSONObject latLng(double[] p) {
        return obj("lat", p[0], "lng", p[1]);
    }

    /** A straight leg from a to b, a point at least every PATH_STEP metres. */
    private static List<double[]> leg(double[] a, double[] b) {
        int n = Math.max(1, (int) Math.ceil(dist(a, b) / PATH_STEP));
        List<double[]> out = new ArrayList<>();
        for (int i = 0; i <= n; i++) out.add(new double[]{a[0] + (b[0] - a[0]) * i / n, a[1] + (b[1] - a[1]) * i / n});
        return out;
    }

    /** The altitude of the nearest stored track point within NEAR metres, else 0. */
    static double elevation(Store st, double lat, double lng) {
        double best = NEAR, alt = 0;
        for (List<JSONObject> pts : st.points.values()) {
            for (JSONObject p : pts) {
                double d = Store.distance(lat, lng, p.getDoubleValue("latitude"), p.getDoubleValue("longitude"));
                if (d <= best && p.containsKey("altitude")) {
                    best = d;
                    alt = p.getDoubleValue("altitude");
                }
            }
        }
        return alt;
    }

    /** Google's encoded polyline (1e-5 degrees) as lat/lng pairs. */
    static List<double[]> decode(String s) {
        List<double[]> out = new ArrayList<>();
        int i = 0, lat = 0, lng = 0;
        while (s != null && i < s.length()) {
            int[] v = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    b = s.charAt(i++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                v[k] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lat += v[0];
            lng += v[1];
            out.add(new double[]{lat / 1e5, lng / 1e5});
        }
        return out;
    }

    static String encode(List<double[]> pts) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - lastLat, lng - lastLng}) {
                long z = v < 0 ? ~(v << 1) : v << 1;
                while (z >= 0x20) {
                    sb.append((char) ((0x20 | (z & 0x1f)) + 63));
                    z >>= 5;
                }
                sb.append((char) (z + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }
}
