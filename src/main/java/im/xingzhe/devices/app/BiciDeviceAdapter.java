/*
 * Answers BiciFileTransfer calls with account data: the current user's phone and id, a
 * stored-device lookup by address, and a blocking bindBike request.
 */
package im.xingzhe.devices.app;

import im.xingzhe.App;
import im.xingzhe.lib.devices.bici.BiciFileTransfer;
import im.xingzhe.model.database.Device;
import im.xingzhe.network.ApiClient2;

import java.io.IOException;

public class BiciDeviceAdapter implements BiciFileTransfer {

    @Override
    public String getFileName() {
        return App.getInstance().getUserPhone();
    }

    @Override
    public boolean saveFile(String id) throws IOException {
        // Blocks the calling thread and returns true only when the response reports success;
        // IOException propagates to the caller.
        return ApiClient2.bindBike(id).execute().isSuccessful();
    }

    @Override
    public boolean removeFile(String deviceId) {
        return Device.getByAddress(deviceId) != null;
    }

    @Override
    public long getFileSize() {
        return App.getInstance().getCurrentUserId();
    }
}
