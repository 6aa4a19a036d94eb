// Stands in for the app's own HTTP backend, which can't be had here: the level rules (level_desc)
// and each user's daily level privileges left (level_hp), computed from the credits the user's
// workouts earned and the calls the user made today; a use past them takes credits (charge).
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Store.obj;

class Levels {

    static final int LEVELS = 10;

    /** The level that these earned credits (hots) reach: level n needs 10 (n - 1)^2. */
    static int level(double credits) {
        return Math.min(LEVELS, 1 + (int) Math.sqrt(credits / 10));
    }

    /** Free uses a day of each privilege at a level: exports, 3D replays and route downloads none at levels 0 and 1
     *  and one more at each level above; bangCreate counts topics, teamCreate clubs. */
    static int allowance(String privilege, int level) {
        switch (privilege) {
            case "teamCreate":
                return level >= 3 ? 1 : 0;
            case "bangCreate":
                return 5 * level;
            case "medalHang":
                return Math.min(level, 5);
            default: // workoutExport, workout3D, lushuDownload
                return Math.max(0, level - 1);
        }
    }

    /** Credits that a use of workout3D, workoutExport or lushuDownload costs once the day's free uses are gone. */
    static final int CREDITS_A_USE = 10;

    private static final String[][] PRIVILEGES = {{"workoutExport", "Workout to route"}, {"workout3D", "3D replay"},
            {"lushuDownload", "Route download"}, {"teamCreate", "Create a club"}, {"bangCreate", "Post topics"}, {"medalHang", "Medals shown"}};

    static void install(final BackendServer s) {
        final Store st = s.store;
        s.on("GET", "level_desc", r -> {
            JSONObject rule = new JSONObject(true);
            List<Object> details = new ArrayList<>(), push = new ArrayList<>(), hots = new ArrayList<>(), names = new ArrayList<>(), coupons = new ArrayList<>();
            // The app reads each list by level number from Lv.0 (no credits needed, as for Lv.1; level() never gives it).
            for (int n = 0; n <= LEVELS; n++) {
                hots.add(n == 0 ? 0 : 10 * (n - 1) * (n - 1));
                names.add("Lv." + n);
                coupons.add(0);
                List<JSONObject> d = new ArrayList<>();
                List<String> p = new ArrayList<>();
                for (String[] k : PRIVILEGES) {
                    d.add(obj("rule_title", k[1], "rule_desc", allowance(k[0], n) + " a day", "rule_pic_on", "", "rule_pic_off", "",
                            "rule_popview", "", "redirect_type", 0));
                    if (n > 0 && allowance(k[0], n) > allowance(k[0], n - 1)) p.add(k[1] + ": " + allowance(k[0], n) + " a day");
                }
                details.add(d);
                push.add(p);
            }
            rule.put("level_desc", details);
            rule.put("levelPush", push);
            rule.put("hots", hots);
            rule.put("levelName", names);
            for (String[] k : PRIVILEGES) {
                List<Integer> counts = new ArrayList<>();
                for (int n = 0; n <= LEVELS; n++) counts.add(allowance(k[0], n));
                rule.put(k[0], counts);
            }
            rule.put("coupon", coupons);
            // Credits a use costs once the day's free uses are gone.
            rule.put("creditsConsume", obj("workout3D", CREDITS_A_USE, "workoutExport", CREDITS_A_USE, "lushuDownload", CREDITS_A_USE));
            return Accounts.ok(obj("level_rule", rule.toJSONString(), "coupons", "[]"));
        });
        s.on("GET", "level_hp", r -> {
            // What is left today of each privilege; bang_create is a flag (1: may post a topic).
            long uid = r.me().getLongValue("userid");
            int level = Accounts.profile(st, r.me(), uid).getIntValue("ulevel");
            return Accounts.ok(obj("workout_export", left(st, uid, "workoutExport", level, "download_workout"),
                    "workout_3d", allowance("workout3D", level),
                    "lushu_download", left(st, uid, "lushuDownload", level, "lushu_download", "download_lushu"),
                    "team_create", left(st, uid, "teamCreate", level, "team_create"),
                    "bang_create", left(st, uid, "bangCreate", level, "new_add_topic") > 0 ? 1 : 0));
        });
    }

    private static int left(Store st, long uid, String privilege, int level, String... calls) {
        int used = 0;
        for (String call : calls) used += st.callsToday(uid, call);
        return Math.max(0, allowance(privilege, level) - used);
    }

    /** A use of the privilege by the calls named: free while the day's free uses last, then CREDITS_A_USE taken from
     *  the user's balance (as a paid order), refused when the balance is lower. */
    static void charge(Store st, JSONObject me, String privilege, String... calls) {
        long uid = me.getLongValue("userid");
        JSONObject profile = Accounts.profile(st, me, uid);
        if (left(st, uid, privilege, profile.getIntValue("ulevel"), calls) > 0) return;
        if (profile.getIntValue("credits") < CREDITS_A_USE) throw new BackendServer.HttpError(400, "not enough credits");
        st.orders.add(obj("user_id", uid, "sku_id", 0L, "credits", CREDITS_A_USE, "payment_time", System.currentTimeMillis()));
    }
}
