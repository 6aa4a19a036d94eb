// Stands in for the app's own HTTP backend, which can't be had here: accounts, sessions,
// profiles, SMS codes, following; third-party sign-in answers as an unreachable service.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import static backend.Store.obj;

class Accounts {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] PRIVATE = {"password", "settings"};

    static void install(final BackendServer s) {
        final Store st = s.store;
        s.on("POST", "account/register", r -> {
            boolean byPhone = r.i(1, "ltype") == 0;
            String account = byPhone ? r.s("phone") : r.s("email");
            if (byPhone) checkCode(st, account, r.s("keycode"));
            return signedIn(r, st, create(s, account, byPhone, r.s("username"), r.s("password")));
        });
        s.on("POST", "register", r -> signedIn(r, st, create(s, r.s("email"), false, r.s("username"), r.s("password"))));
        s.on("POST", "account/login", r -> {
            JSONObject u = s.userByAccount(r.s("account"));
            if (u == null) throw new BackendServer.HttpError(404, "account not found");
            // The SMS-code log-in sends the code that was sent to the phone where the password goes.
            String code = u.getString("phone") == null ? null : st.smsCodes.get(u.getString("phone"));
            if (code != null && code.equals(r.s("password"))) {
                st.smsCodes.remove(u.getString("phone"));
            } else if (r.s("password") == null || !r.s("password").equals(u.getString("password"))) {
                throw new BackendServer.HttpError(401, code != null ? "wrong verification code" : "wrong password");
            }
            return signedIn(r, st, u);
        });
        s.on("*", "logout", r -> {
            st.sessions.values().removeIf(id -> id == r.uid());
            return ok(null);
        });
        s.on("GET", "account/get_user_info", r -> {
            long id = r.l(r.uid(), "userid", "userId", "user_id");
            JSONObject u = st.users.get(id);
            if (u == null) throw new BackendServer.HttpError(404, "user not found");
            return profile(st, u, r.uid());
        });
        BackendServer.Handler update = r -> {
            JSONObject u = r.me();
            for (String k : r.p.keySet()) {
                if (!k.equals("userid") && !k.equals("password") && !k.equals("email") && !k.equals("phone")) u.put(k, r.p.get(k));
            }
            return profile(st, u, u.getLongValue("userid"));
        };
        s.on("POST", "account/update_user_info", update);
        s.on("POST", "update_user_info", update);
        s.on("POST", "account/update_user_settings", r -> {
            // Each screen posts only its own settings (heart-rate zones, ftp, cadence zones): merged into those held.
            r.me().getJSONObject("settings").putAll(r.p);
            return ok(null);
        });
        s.on("POST", "account/set_password", r -> {
            r.me().put("password", r.s("password"));
            r.me().put("have_password", 1);
            return ok(null);
        });
        s.on("POST", "send_msg", r -> sendCode(st, r.s("account")));
        s.on("POST", "send_phone", r -> sendCode(st, r.s("phone")));
        // The online request carries "phone:..;time:..;type:..;..." encrypted with the server's public key.
        s.on("POST", "account/sms_send/online", r -> {
            String message = r.s("message") == null ? null : s.decryptPassword(r.s("message"));
            String phone = message == null ? null : message.replaceAll("(?s)^phone:([^;]*);.*", "$1");
            sendCode(st, phone == null || phone.equals(message) ? null : phone);
            return obj("code", 0, "result", 1, "msg", "ok");
        });
        s.on("POST", "bind_phone", r -> {
            checkCode(st, r.s("phone"), r.s("code"));
            r.me().put("phone", r.s("phone"));
            return ok(null);
        });
        s.on("POST", "account/bind_account", r -> {
            JSONObject u = r.me();
            String account = r.s("account");
            JSONObject other = s.userByAccount(account);
            if (other != null && other != u) throw new BackendServer.HttpError(409, "account already used");
            boolean phone = account != null && !account.contains("@");
            if (phone) checkCode(st, account, r.s("keycode"));
            u.put(phone ? "phone" : "email", account);
            u.put("password", r.s("password"));
            u.put("have_password", 1);
            return ok(profile(st, u, u.getLongValue("userid")));
        });
        s.on("POST", "account/unbind", r -> {
            // account_type 1 unbinds the phone, 2 the e-mail.
            int type = r.i(0, "account_type");
            if (type != 1 && type != 2) throw new BackendServer.HttpError(400, "unknown account type");
            r.me().remove(type == 1 ? "phone" : "email");
            return ok(null);
        });
        s.on("GET", "get_info_card", r -> {
            JSONObject card = st.cards.get(r.me().getLongValue("userid"));
            return ok(card == null ? new ArrayList<>() : java.util.Collections.singletonList(card));
        });
        s.on("POST", "save_info_card", r -> {
            long uid = r.me().getLongValue("userid");
            JSONObject card = new JSONObject(true);
            card.putAll(r.p);
            card.put("card_id", uid);
            st.cards.put(uid, card);
            return ok(obj("card_id", uid));
        });
        s.on("GET", "zs/area/area_zh.json", r -> {
            // The operators' area list as {"area": {province: {city: [district, ...]}}}.
            JSONObject area = new JSONObject(true);
            for (JSONObject a : st.areas.all()) {
                JSONObject cities = area.containsKey(a.getString("province")) ? area.getJSONObject(a.getString("province")) : new JSONObject(true);
                area.put(a.getString("province"), cities);
                if (!cities.containsKey(a.getString("city"))) cities.put(a.getString("city"), new com.alibaba.fastjson.JSONArray());
                cities.getJSONArray(a.getString("city")).add(a.getString("district"));
            }
            return obj("area", area);
        });
        s.on("POST", "sync_gt_cid", r -> {
            if (r.s("client_id") == null || r.s("client_id").isEmpty()) throw new BackendServer.HttpError(400, "client_id is required");
            st.pushClients.put(r.me().getLongValue("userid"), r.s("client_id"));
            return ok(null);
        });
        s.on("*", "gt_switch", r -> {
            // Push switches by gt_type: a POST sets those it carries; every answer lists the user's switches.
            java.util.Map<Integer, Integer> sw = st.pushSwitches.computeIfAbsent(r.me().getLongValue("userid"), k -> new java.util.TreeMap<>());
            com.alibaba.fastjson.JSONArray in = r.p.getJSONArray("data");
            java.util.List<JSONObject> out = new ArrayList<>();
            synchronized (sw) { // the app may post two switches at once
                for (int i = 0; in != null && i < in.size(); i++) {
                    if (in.getJSONObject(i).getIntValue("gt_type") > 0) {
                        sw.put(in.getJSONObject(i).getIntValue("gt_type"), in.getJSONObject(i).getIntValue("switch"));
                    }
                }
                sw.forEach((type, on) -> out.add(obj("gt_type", type, "switch", on)));
            }
            return ok(out);
        });
        for (String p : new String[]{"account/third_party_login", "account/third_party_bind", "third_party_bind",
                "account/third_party_unbind", "bind_igps", "upload_igps_trail", "hx_pw", "hx_userinfo"}) {
            s.on("*", p, r -> {
                throw new BackendServer.HttpError(503, "third-party service unreachable");
            });
        }
        s.on("GET", "goods/pro/*/perms", r -> {
            boolean pro = Boolean.TRUE.equals(st.pro.get(r.me().getLongValue("userid")));
            long now = System.currentTimeMillis(); // in ms, as every reader of time_end compares it
            JSONObject perms = new JSONObject();
            for (String k : new String[]{"workout_merge", "workout_map_hidden", "segment_constrast", "pannel_object_2",
                    "pannel_object_5", "share_page", "map_skin", "license_number_skin", "avatar"}) {
                perms.put(k, pro ? 1 : 0);
            }
            // The published skins make the pro group (every rider gets the list; the app checks the perms on a pick).
            JSONObject maps = obj("pro", obj("name", "pro", "items", st.mapSkins), "classic", obj("name", "classic", "items", new ArrayList<>()));
            return obj("code", 0, "msg", "ok", "data", obj("name", pro ? "pro" : "", "time_start", pro ? now : 0,
                    "time_end", pro ? now + 365 * 86400_000L : 0, "time_end_visual", pro ? java.time.LocalDate.now().plusDays(365).toString() : "",
                    "benefit_can", pro ? 1 : 0, "month_buy", pro ? 12 : 0, "perms", perms,
                    "maps", maps, "benefit", "[]", "perms_zh", "[]"));
        });
    }

    static JSONObject ok(Object data) {
        return obj("code", 0, "msg", "ok", "data", data);
    }

    private static JSONObject create(BackendServer s, String account, boolean phone, String name, String password) {
        if (account == null || account.isEmpty() || password == null || password.isEmpty()) {
            throw new BackendServer.HttpError(400, "account and password are required");
        }
        if (s.userByAccount(account) != null) throw new BackendServer.HttpError(409, "account already registered");
        JSONObject u = obj(phone ? "phone" : "email", account, "password", password, "have_password", 1,
                "enuid", UUID.randomUUID().toString().replace("-", ""), "avatar", "", "signature", "", "sex", 0, "age", 0,
                "province", "", "city", "", "register_time", System.currentTimeMillis(),
                "settings", obj("segmentsHr", "0;100;120;140;160;180;200", "segmentsCa", "0;60;80;100"));
        s.store.users.add(u);
        u.put("username", name != null && !name.isEmpty() ? name : phone ? "rider" + u.getLongValue("userid") : account.split("@")[0]);
        return u;
    }

    private static JSONObject signedIn(BackendServer.Req r, Store st, JSONObject u) {
        r.session = UUID.randomUUID().toString();
        st.sessions.put(r.session, u.getLongValue("userid"));
        r.user = u;
        return ok(profile(st, u, u.getLongValue("userid")));
    }

    private static JSONObject sendCode(Store st, String key) {
        if (key == null || key.isEmpty()) throw new BackendServer.HttpError(400, "phone is required");
        st.smsCodes.put(key, String.valueOf(100000 + RANDOM.nextInt(900000)));
        return ok(null);
    }

    /** A phone code is good when it was sent to that phone. */
    private static void checkCode(Store st, String phone, String code) {
        if (code != null && phone != null && code.equals(st.smsCodes.get(phone))) {
            st.smsCodes.remove(phone);
            return;
        }
        throw new BackendServer.HttpError(400, "wrong verification code");
    }

    /** The few fields shown wherever a user is named. */
    static JSONObject brief(JSONObject u) {
        if (u == null) return null;
        return obj("userid", u.get("userid"), "id", u.get("userid"), "user_id", u.get("userid"), "username", u.get("username"),
                "user_name", u.get("username"), "name", u.get("username"), "avatar", u.get("avatar"), "pic_url", u.get("avatar"),
                "photo_url", u.get("avatar"), "sex", u.get("sex"), "age", u.get("age"), "city", u.get("city"),
                "ulevel", u.getIntValue("ulevel"), "level", u.getIntValue("ulevel"));
    }

    /** The public profile with the totals computed from the user's stored workouts. */
    static JSONObject profile(Store st, JSONObject u, long viewer) {
        JSONObject o = new JSONObject(true);
        o.putAll(u);
        for (String k : PRIVATE) o.remove(k);
        long id = u.getLongValue("userid");
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR), month = c.get(Calendar.MONTH);
        double total = 0, monthDist = 0, yearDist = 0, credits = 0;
        int count = 0, monthCount = 0, monthTime = 0;
        for (JSONObject w : Workouts.of(st, id)) {
            c.setTimeInMillis(w.getLongValue("start_time"));
            double d = w.getDoubleValue("distance");
            total += d;
            count++;
            credits += w.getDoubleValue("credits");
            if (c.get(Calendar.YEAR) == year) {
                yearDist += d;
                if (c.get(Calendar.MONTH) == month) {
                    monthDist += d;
                    monthCount++;
                    monthTime += w.getIntValue("duration");
                }
            }
        }
        o.put("total_distance", total);
        o.put("valid_distance", total);
        o.put("valid_count", count);
        o.put("year_valid_distance", yearDist);
        o.put("month_valid_distance", monthDist);
        o.put("month_valid_count", monthCount);
        o.put("month_valid_time", monthTime);
        // Credits spent in the shop are taken from the balance; the level follows what was earned.
        double spent = 0;
        for (JSONObject order : st.orders.where(x -> x.getLongValue("user_id") == id && x.getLongValue("payment_time") > 0)) {
            spent += order.getIntValue("credits");
        }
        o.put("credits", (int) (credits - spent));
        o.put("ulevel", Levels.level(credits));
        o.put("hots", (int) credits);
        if (viewer != id) {
            o.remove("email");
            o.remove("phone");
        } else {
            o.put("settings", u.get("settings"));
        }
        Community.social(st, o, id, viewer);
        o.put("medal_small", Workouts.worn(u));
        o.put("team_partner", Store.obj("status", 0)); // no club partnership is held here
        o.put("segment_count", 0);
        return o;
    }
}
