// Stands in for the app's own HTTP backend, which can't be had here: the Mine tab's widget panels
// (dashboard themes of the shop and the user's panel settings), credit orders and the heat records.
// Credits are spent from the user's balance; WeChat Pay and Alipay answer as unavailable.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import static backend.Store.obj;

class Shop {

    /** PaymentResult.PAYMENT_TYPE_CREDITS: the only payment served here. */
    static final int PAYMENT_CREDITS = 1;

    static void install(final BackendServer s) {
        final Store st = s.store;
        s.on("GET", "client/widget/panel", r -> {
            // panel_position: every theme on sale; panel: the themes this user has paid for.
            List<JSONObject> owned = new ArrayList<>();
            for (JSONObject o : st.orders.where(x -> x.getLongValue("user_id") == r.uid() && x.getLongValue("payment_time") > 0)) {
                JSONObject g = st.goods.get(o.getLongValue("sku_id"));
                if (g != null && !owned.contains(g)) owned.add(g);
            }
            return Accounts.ok(obj("panel_position", st.goods.all(), "panel", owned));
        });
        s.on("GET", "client/widget/panel_settings", r -> {
            long uid = r.me().getLongValue("userid");
            String settings = st.panelSettings.get(uid);
            return Accounts.ok(settings == null ? new JSONObject() : obj("user_id", uid, "settings", settings));
        });
        s.on("POST", "client/widget/panel_settings", r -> {
            long uid = r.me().getLongValue("userid");
            if (r.s("settings") == null || r.s("settings").isEmpty()) throw new BackendServer.HttpError(400, "settings are required");
            st.panelSettings.put(uid, r.s("settings"));
            return Accounts.ok(obj("user_id", uid, "settings", r.s("settings")));
        });
        s.on("POST", "order", r -> {
            JSONObject g = st.goods.get(r.l(0, "sku_id"));
            if (g == null) return refused(404, "no such goods");
            JSONObject sku = g.getJSONArray("sku_items").getJSONObject(0);
            JSONObject o = st.orders.add(obj("user_id", r.me().getLongValue("userid"), "sku_id", g.get("id"),
                    "credits", sku.getIntValue("credits"), "payment_time", 0L));
            o.put("order_no", UUID.randomUUID().toString().replace("-", ""));
            return obj("order_no", o.get("order_no"), "credits", o.get("credits"));
        });
        s.on("POST", "order/pay", r -> {
            long uid = r.me().getLongValue("userid");
            JSONObject o = st.orders.first(x -> x.getString("order_no").equals(r.s("order_no")) && x.getLongValue("user_id") == uid);
            if (o == null) return refused(404, "no such order");
            if (o.getLongValue("payment_time") > 0) return refused(400, "order already paid");
            if (r.i(-1, "payment_type") != PAYMENT_CREDITS) return refused(503, "payment service unavailable");
            int balance = Accounts.profile(st, r.me(), uid).getIntValue("credits");
            if (balance < o.getIntValue("credits")) return refused(400, "not enough credits");
            o.put("payment_time", System.currentTimeMillis());
            return obj("order_no", o.get("order_no"), "payment_time", o.get("payment_time"));
        });
        s.on("GET", "heat/user", r -> {
            // Heat of each riding day (the credits that day's workouts earned); none of it is
            // received here, as receiving happens on the heat web page. date limits it to one day.
            long uid = r.me().getLongValue("userid");
            String day = r.s("date") == null ? null : r.s("date").replaceAll("\\D", "");
            Map<String, Integer> heat = new TreeMap<>();
            for (JSONObject w : Workouts.of(st, uid)) {
                String d = Instant.ofEpochMilli(w.getLongValue("start_time")).atZone(ZoneId.systemDefault()).toLocalDate().toString();
                if (day != null && !day.isEmpty() && !d.replace("-", "").equals(day)) continue;
                if (w.getIntValue("credits") > 0) heat.merge(d, w.getIntValue("credits"), Integer::sum);
            }
            List<JSONObject> out = new ArrayList<>();
            heat.forEach((d, h) -> out.add(obj("user_id", uid, "heat", h, "not_received_heat", h, "date", d)));
            return obj("code", 0, "msg", "ok", "data", out);
        });
    }

    /** A refusal in the shape that BasePaymentPresenter.parseErrorMessage reads. */
    private static BackendServer.Raw refused(int status, String msg) {
        JSONObject body = obj("code", status, "msg", msg, "data", obj("non_field_errors", java.util.Collections.singletonList(msg)));
        return new BackendServer.Raw(status, null, body.toJSONString().getBytes(java.nio.charset.StandardCharsets.UTF_8), null);
    }
}
