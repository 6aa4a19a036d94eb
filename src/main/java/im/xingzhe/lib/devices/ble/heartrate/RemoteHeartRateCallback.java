/*
 * Adapts an IRemoteHeartRateBelt to HeartRateCallback, so code driving a local callback forwards
 * each value and each start/stop signal over Binder. With a null belt every method does nothing,
 * and a RemoteException is printed and swallowed, so a dead remote process never reaches the
 * caller.
 */
package im.xingzhe.lib.devices.ble.heartrate;

import android.os.RemoteException;

public class RemoteHeartRateCallback implements HeartRateCallback {

    private IRemoteHeartRateBelt callback;

    public RemoteHeartRateCallback(IRemoteHeartRateBelt callback) {
        this.callback = callback;
    }

    @Override
    public void onHeartRate(int value) {
        if (callback != null) {
            try {
                callback.setHeartRate(value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        if (callback != null) {
            try {
                callback.start();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        if (callback != null) {
            try {
                callback.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
