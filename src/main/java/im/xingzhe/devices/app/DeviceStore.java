/*
 * Stores Device records through the ORM for the device library, scoping list and delete queries to
 * the signed-in user's id. Only lookup by address ignores the user, so it can return another
 * account's record.
 */
package im.xingzhe.devices.app;

import com.orm.query.Select;

import im.xingzhe.App;
import im.xingzhe.lib.devices.api.DeviceRepository;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.model.database.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceStore implements DeviceRepository {
    @Override
    public SmartDevice create() {
        // Returns a new unsaved Device; it is persisted only once passed to save.
        return new Device();
    }

    @Override
    public List<SmartDevice> getDevicesByType(int type) {
        List<Device> devices = Device.find(Device.class,
                "user_id = ? and type = ?", String.valueOf(App.getInstance().getCurrentUserId()), String.valueOf(type));
        return new ArrayList<SmartDevice>(devices);
    }

    @Override
    public SmartDevice getDeviceByAddress(String address) {
        return Select.from(Device.class).where("address = ?", new String[]{address}).first();
    }

    @Override
    public void save(SmartDevice device) {
        // Any other SmartDevice implementation is silently not saved.
        if (device instanceof Device) {
            ((Device)device).save();
        }
    }

    @Override
    public List<SmartDevice> getDevices() {
        List<Device> devices = Device.find(Device.class,
                "user_id = ?", String.valueOf(App.getInstance().getCurrentUserId()));
        return new ArrayList<>(devices);
    }

    @Override
    public void removeByType(int type) {
        // Deletes only the current user's devices of that type; other users' rows stay.
        Device.deleteAll(Device.class,
                "user_id = ? and type = ? ", String.valueOf(App.getInstance().getCurrentUserId()), String.valueOf(type));
    }
}
