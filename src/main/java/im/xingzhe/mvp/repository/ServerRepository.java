/*
 * Fetches user info, devices and a device-code lookup from the server, registers device settings,
 * and sums a user's workout totals from the local database. Network methods wrap an ApiClient2
 * call in NetSubscribe on the io scheduler and parse the body, which arrives as a String. The two
 * device loaders also write a Device row locally, and they push their result to a Subscriber the
 * caller supplies instead of returning an Observable. Parse failures in loadUser and in these
 * loaders are logged and emitted as null rather than as onError, so subscribers must check for
 * null.
 */
package im.xingzhe.mvp.repository;

import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import im.xingzhe.App;
import im.xingzhe.lib.devices.utils.DeviceMatcher;
import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.Device;
import im.xingzhe.model.database.User;
import im.xingzhe.model.json.ServerCodeJson;
import im.xingzhe.mvp.contract.DeviceSource;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.JsonUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 获取用户、设备、统计信息
 */
public class ServerRepository implements DeviceSource {

    @Override
    public Observable<User> loadUser(long userId) {
        Call call = ApiClient2.getUserInfo(userId);
        return Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Func1<Object, User>() {
                    @Override
                    public User call(Object o) {
                        return parseUser((String) o);
                    }

                    // A body that is not a JSON object yields null rather than an error.
                    private User parseUser(String result) {
                        try {
                            BikeLogger.logDebug("hh", "用户信息：" + result);
                            JSONObject json = new JSONObject(result);
                            return new User(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
    }

    @Override
    public void registerDevice(Map<String, Object> params) {
        // The call is fire-and-forget: a network failure is ignored, and the response body is only
        // logged.
        ApiClient2.updateUserSettings(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                BikeLogger.logDebug("response", " response : " + response + " body : " + result);
            }
        }, params);
    }

    @Override
    public void loadDeviceById(final int deviceType, Subscriber<Device> subscriber) {
        Call call = ApiClient2.getDevices(deviceType);
        Observable.create(new NetSubscribe(call))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map(new Func1<Object, Device>() {
                @Override
                public Device call(Object o) {
                    return parseDevice((String) o);
                }

                private Device parseDevice(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONArray dataArray = json.getJSONArray("data");
                        // When the server lists no device, null is emitted and the local database
                        // is left untouched.
                        if (dataArray.length() == 0) {
                            return null;
                        }

                        // Only the first entry of "data" is used.
                        JSONObject data = dataArray.getJSONObject(0);
                        String deviceName = data.getString("deviceName");

                        // 按名称识别出的设备统一按类型 6 保存，并删除旧类型的本地记录
                        int actualDeviceType = deviceType;
                        // For example, with deviceType 2 and an own-brand name, the local type-2
                        // device is deleted and the new row is saved with type 6. When deviceType
                        // is already 6, nothing is deleted.
                        if (DeviceMatcher.isOwnBrand(deviceName) && deviceType != 6) {
                            Device oldTypeDevice = Device.getByType(deviceType);
                            if (oldTypeDevice != null) {
                                oldTypeDevice.delete();
                            }
                            actualDeviceType = 6;
                        }

                        // Once parsing gets this far, a new row is inserted, even if a matching
                        // device already exists locally.
                        Device localDevice = new Device();
                        localDevice.setAddress(data.getString("deviceAddr"));
                        localDevice.setName(deviceName);
                        localDevice.setDeviceNumber(
                                data.getInt("deviceServerId"));
                        localDevice.setType(actualDeviceType);
                        localDevice.setUserId(App.getInstance().getCurrentUserId());
                        localDevice.save();
                        return localDevice;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure here emits null, including a missing key or a failed save.
                        return null;
                    }
                }
            }).observeOn(Schedulers.io())
            .subscribe(subscriber);
    }

    @Override
    public void loadDevices(Subscriber<Device> subscriber) {
        Call call = ApiClient2.getUserDevices();

        Observable.create(new NetSubscribe(call)).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io()).map(new Func1<Object, Device>() {
            @Override
            public Device call(Object o) {
                return parseBoundBike((String) o);
            }

            private Device parseBoundBike(String result) {
                try {
                    JSONObject json = new JSONObject(result);

                    // A device is produced only when is_binded is 1 and bike_ble_addr is
                    // non-empty; otherwise null is emitted.
                    boolean isBinded = JsonUtils.getInt("is_binded", json) == 1;
                    if (!isBinded) return null;

                    String address = JsonUtils.getString("bike_ble_addr", json);
                    if (TextUtils.isEmpty(address)) return null;

                    // This branch reads the local type-1 device and either updates it or creates
                    // one.
                    Device localDevice = Device.getByType(1);
                    if (localDevice != null) {
                        // 服务器的设备与本地绑定的设备不匹配，不同步
                        if (!localDevice.getAddress().equals(address)) return localDevice;

                        int mode = JsonUtils.getInt("bike_mode", json);
                        int color = JsonUtils.getInt("bike_color", json);
                        String bikeId = JsonUtils.getString("bike_id", json);
                        int bikeServerId = JsonUtils.getInt("bike_server_id", json);

                        localDevice.setDeviceNumber(bikeServerId);
                        // Server mode and color are stored one lower than received, so bike_mode 3
                        // becomes mode 2.
                        localDevice.setDeviceMode(mode - 1);
                        localDevice.setDeviceColor(color - 1);
                        localDevice.setBikeId(bikeId);
                    } else {
                        String name = JsonUtils.getString("bike_name", json);
                        String bikeId = JsonUtils.getString("bike_id", json);

                        int bikeVersion = JsonUtils.getInt("bike_version", json);
                        int bikeCap = JsonUtils.getInt("bike_capacity", json);
                        int bikeAvailable = JsonUtils.getInt("bike_avaiable", json);
                        int bikeServerId = JsonUtils.getInt("bike_server_id", json);

                        int mode = JsonUtils.getInt("bike_mode", json);
                        // Color is shifted down by one here, and mode at setDeviceMode below, so
                        // both end up one lower than the server value.
                        int color = JsonUtils.getInt("bike_color", json) - 1;

                        localDevice = new Device();
                        localDevice.setUserId(App.getInstance().getCurrentUserId());
                        localDevice.setType(1);
                        localDevice.setAddress(address);
                        localDevice.setName(name);
                        localDevice.setDeviceFwVersion(bikeVersion);
                        localDevice.setCapacity(bikeCap);
                        localDevice.setAvailable(bikeAvailable);
                        localDevice.setDeviceNumber(bikeServerId);
                        localDevice.setDeviceMode(mode - 1);
                        localDevice.setDeviceColor(color);
                        localDevice.setBikeId(bikeId);
                    }

                    // Both branches reach this save, for either the updated existing row or the
                    // newly built one.
                    localDevice.save();
                    return localDevice;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }).observeOn(Schedulers.io()).subscribe(subscriber);
    }

    @Override
    public Observable<Object[]> loadUserStats(final long userId, final int sportType, final long startTime, final long endTime) {
        return Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<Object[]>>() {
                @Override
                public Observable<Object[]> call(Long aLong) {
                    return loadStats(aLong);
                }

                private Observable<Object[]> loadStats(Long aLong) {

                    String whereClause = "SPORT=?";
                    // A user id of 0 matches only rows whose USER_ID is 0, while any other id also
                    // includes rows whose USER_ID is 0.
                    if (aLong == 0) {
                        whereClause += " AND USER_ID=?";
                    } else {
                        whereClause += " AND (USER_ID = ? OR USER_ID = 0)";
                    }

                    String[] args;
                    // The time range applies only when both bounds are positive and start is
                    // before end, and it is inclusive at both ends. Example: sportType 1, user 5
                    // and no valid range give the args ["1", "5"].
                    if(startTime > 0 && endTime > 0 && startTime < endTime) {
                        whereClause += " AND START_TIME >= ? and START_TIME <= ?";
                        args = new String[] {String.valueOf(sportType), String.valueOf(aLong), String.valueOf(startTime), String.valueOf(endTime)};
                    } else {
                        args = new String[] {String.valueOf(sportType), String.valueOf(aLong)};
                    }

                    Cursor calculateCursor = WorkoutDatabaseHelper.queryWorkout(
                            new String[]{
                                    "SUM(distance)",
                                    "SUM(duration)"},
                            whereClause,
                            args,
                            null, null);

                    // If the cursor has no row, both slots stay null. Otherwise slot 0 holds the
                    // summed distance as a Double and slot 1 the summed duration as a Long.
                    Object[] results = new Object[2];

                    if (calculateCursor.moveToFirst()) {
                        results[0] = calculateCursor.getDouble(0);
                        results[1] = calculateCursor.getLong(1);
                    }

                    // The cursor is closed before emitting, so callers never hold it.
                    calculateCursor.close();

                    return Observable.just(results);
                }
            });
    }

    @Override
    public Observable<ServerCodeJson> loadDeviceCode(String deviceCode) {
        Call getHeatUser = ApiClient2.getHeatUser(deviceCode);
        return Observable.create(new NetSubscribe(getHeatUser))
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, ServerCodeJson>() {
                    @Override
                    public ServerCodeJson call(Object o) {
                        return parseServerCode((String) o);
                    }

                    private ServerCodeJson parseServerCode(String json) {
                        // Fastjson maps the body onto ServerCodeJson. A parse exception here ends
                        // the stream with onError, unlike the device loaders, which emit null.
                        return JSON.parseObject(json, ServerCodeJson.class);
                    }
                });
    }

}
