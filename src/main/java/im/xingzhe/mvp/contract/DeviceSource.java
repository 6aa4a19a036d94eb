/*
 * Contract for device registration and lookup plus user, user-stats and device-code queries;
 * device loads push into a Subscriber while the other queries return Observables.
 */
package im.xingzhe.mvp.contract;

import im.xingzhe.model.database.Device;
import im.xingzhe.model.database.User;
import im.xingzhe.model.json.ServerCodeJson;

import java.util.Map;

import rx.Observable;
import rx.Subscriber;

/**
 * 数据提供类需要实现的接口。
 * <p/>
 */
public interface DeviceSource {

    /**
     * @param map
     */
    void registerDevice(Map<String, Object> map);

    /**
     * 加载设备
     */
    void loadDevices(Subscriber<Device> subscriber);

    /**
     * 加载设备
     */
    void loadDeviceById(int deviceId, Subscriber<Device> subscriber);

    Observable<User> loadUser(long userId);

    /**
     * Stats arrive as an untyped Object array whose layout the implementation decides.
     */
    Observable<Object[]> loadUserStats(long userId, int trackIds, long before, long after);

    Observable<ServerCodeJson> loadDeviceCode(String code);
}
