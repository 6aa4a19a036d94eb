/*
 * Lets code that expects a DisplayCallback drive a RemoteXingZheX1Controller, such as a proxy from
 * Stub.asInterface. Each call is forwarded when a controller is present. A RemoteException is
 * printed and swallowed, so callers never see a failed remote call.
 */
package im.xingzhe.lib.devices.ble.xingzhex1;

import android.os.RemoteException;

public class RemoteDisplayClient implements DisplayCallback {

    /**
     * May be null, in which case every call is ignored and isConnected reports false.
     */
    private RemoteXingZheX1Controller controller;

    public RemoteDisplayClient(RemoteXingZheX1Controller controller) {
        this.controller = controller;
    }

    @Override
    public void updateValues(int index, float value, int extra) {
        if (null != controller) {
            try {
                controller.updateValues(index, value, extra);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setDisplayData(X1DisplayData displayData) {
        if (null != controller) {
            try {
                controller.setDisplayData(displayData);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reset() {
        if (null != controller) {
            try {
                controller.reset();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isConnected() {
        if (null != controller) {
            try {
                return controller.isReady();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Reached when there is no controller or the remote call failed, so a dead remote reads as
        // not connected.
        return false;
    }

    @Override
    public void sendDisplayData(X1DisplayData displayData) {
        if (null != controller) {
            try {
                controller.sendDisplayData(displayData);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
