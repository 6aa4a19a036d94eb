// Stands in for the app's own HTTP backend, which can't be had here: the devices that each user
// paired (sensors and bikes, by Bluetooth address), the Bici bike's binding, lock, alarm and last
// uploaded position, and the bike and Sprint firmware that the operators published.
package backend;

import com.alibaba.fastjson.JSONObject;

import static backend.Store.obj;

class Devices {

    /** Device type of the Bici bike (Device.getByType(1)). */
    static final int BIKE = 1;

    static void install(final BackendServer s) {
        final Store st = s.store;
        s.on("POST", "upload_device", r -> {
            if (r.s("deviceAddr") == null || r.s("deviceAddr").isEmpty()) throw new BackendServer.HttpError(400, "deviceAddr is required");
            JSONObject d = device(st, r.me().getLongValue("userid"), r.s("deviceAddr"));
            d.put("type", r.i(d.getIntValue("type"), "deviceType"));
            d.put("name", r.s("deviceName"));
            return obj("code", 0, "deviceServerId", d.get("id"));
        });
        s.on("POST", "update_device", r -> {
            if (r.s("ble_addr") == null || r.s("ble_addr").isEmpty()) throw new BackendServer.HttpError(400, "ble_addr is required");
            JSONObject d = device(st, r.me().getLongValue("userid"), r.s("ble_addr"));
            if (r.s("bike_name") != null) d.put("name", r.s("bike_name"));
            if (r.s("bike_avaiable") != null) d.put("available", r.i(0, "bike_avaiable"));
            if (r.s("bike_version") != null) d.put("version", r.i(0, "bike_version"));
            return obj("code", 0, "deviceServerId", d.get("id"));
        });
        s.on("POST", "delete_device", r -> {
            long uid = r.me().getLongValue("userid");
            JSONObject d = st.devices.get(r.l(0, "deviceId"));
            if (d == null || d.getLongValue("user_id") != uid) throw new BackendServer.HttpError(404, "device not found");
            st.devices.remove(d.getLongValue("id"));
            return Accounts.ok(null);
        });
        s.on("GET", "get_user_device", r -> {
            JSONObject bike = bike(st, r.me().getLongValue("userid"));
            if (bike == null) return obj("code", 0, "is_binded", 0);
            return obj("code", 0, "is_binded", bike.getString("bike_id") == null ? 0 : 1, "bike_ble_addr", bike.get("address"),
                    "bike_server_id", bike.get("id"), "bike_id", bike.get("bike_id"), "bike_name", bike.get("name"),
                    "bike_mode", 1, "bike_color", 1, "bike_version", bike.getIntValue("version"), "bike_capacity", 0,
                    "bike_avaiable", bike.getIntValue("available"));
        });
        s.on("POST", "bind_bike", r -> {
            JSONObject bike = pairedBike(st, r.me().getLongValue("userid"));
            if (r.s("bcid") == null || r.s("bcid").isEmpty()) throw new BackendServer.HttpError(400, "bcid is required");
            bike.put("bike_id", r.s("bcid"));
            return Accounts.ok(null);
        });
        s.on("POST", "control/bc", r -> {
            // lock / set_alarm switch the bike; protect 4 asks for its status. Each answers the status, the position in
            // millionths of a degree as the phone uploads it.
            JSONObject bike = pairedBike(st, r.me().getLongValue("userid"));
            if (bike.getString("bike_id") == null) throw new BackendServer.HttpError(400, "bike not bound");
            if (r.s("lock") != null) bike.put("lock", r.i(0, "lock"));
            if (r.s("set_alarm") != null) bike.put("alarm", r.i(0, "set_alarm"));
            return obj("server_time", System.currentTimeMillis(), "bcid", bike.get("id"), "gps_status", bike.containsKey("lat") ? 1 : 0,
                    "lock_status", bike.getIntValue("lock"), "alarm_status", bike.getIntValue("alarm"), "battery_status", bike.getIntValue("available"),
                    "sport_status", 0, "lon", Math.round(bike.getDoubleValue("lng") * 1e6), "lat", Math.round(bike.getDoubleValue("lat") * 1e6), "alt", 0, "type", 0,
                    "time", bike.getLongValue("loc_time"));
        });
        s.on("POST", "bc/upload_loc", r -> {
            // The phone reports where the bike is, in millionths of a degree.
            JSONObject bike = pairedBike(st, r.me().getLongValue("userid"));
            bike.put("lat", r.l(0, "deviceLat") / 1e6);
            bike.put("lng", r.l(0, "deviceLon") / 1e6);
            bike.put("loc_time", System.currentTimeMillis());
            return Accounts.ok(null);
        });
        BackendServer.Handler firmware = r -> {
            if (st.firmware == null) throw new BackendServer.HttpError(404, "no firmware published");
            return st.firmware;
        };
        s.on("GET", "bici_firmware", firmware);
        s.on("GET", "get_version", firmware);
        s.on("GET", "files/bici/*", r -> {
            byte[] f = st.files.get("bici/" + r.seg(2));
            if (f == null) throw new BackendServer.HttpError(404, "no such file");
            return new BackendServer.Raw(200, "application/octet-stream", f, null);
        });
        // The firmware host (SprintFirmwareLoader.FIRMWARE_URL) lists the Sprint firmware; its packages are files here.
        s.on("GET", "SPRINT/firmware.json", r -> obj("FirmwareList", st.sprintFirmware));
        // XossGFirmwareConfig's list for the device's model (XOSS_G/<model>/firmware_android.json).
        s.on("GET", "XOSS_G/*/firmware_android.json", r -> obj("FirmwareList", st.xossGFirmware.getOrDefault(r.seg(1), new java.util.ArrayList<>())));
        s.on("GET", "files/sprint/*", r -> {
            byte[] f = st.files.get("sprint/" + r.seg(2));
            if (f == null) throw new BackendServer.HttpError(404, "no such file");
            return new BackendServer.Raw(200, "application/zip", f, null);
        });
    }

    /** The user's device at this address, added when the user has none there. */
    private static synchronized JSONObject device(Store st, long uid, String address) {
        JSONObject d = st.devices.first(x -> x.getLongValue("user_id") == uid && address.equals(x.getString("address")));
        return d != null ? d : st.devices.add(obj("user_id", uid, "address", address, "type", 0));
    }

    private static JSONObject bike(Store st, long uid) {
        return st.devices.first(x -> x.getLongValue("user_id") == uid && x.getIntValue("type") == BIKE);
    }

    private static JSONObject pairedBike(Store st, long uid) {
        JSONObject bike = bike(st, uid);
        if (bike == null) throw new BackendServer.HttpError(404, "no bike paired");
        return bike;
    }
}
