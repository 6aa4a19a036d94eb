/*
 * Base for device controllers that wrap one SmartDevice. Address, name, flags, protocol and type
 * are read from it, falling back to null or 0 when the device is null. Listeners go into a
 * WeakListenerSet, and subclasses call dispatchEvent to pass a state and error code, together with
 * the wrapped device, to them. The log helpers write to Android's log under getLogTag, which
 * defaults to the device name.
 */
package im.xingzhe.lib.devices.core;

import android.util.Log;

import im.xingzhe.lib.devices.api.DeviceController;
import im.xingzhe.lib.devices.api.DeviceStateListener;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.d.WeakListenerSet;

public abstract class BaseDevice implements DeviceController {
    private SmartDevice device;

    private WeakListenerSet dispatcher;

    protected BaseDevice(SmartDevice device) {
        this.device = device;
        dispatcher = new WeakListenerSet();
    }

    public SmartDevice getDevice() {
        return device;
    }

    @Override
    public String getAddress() {
        return device != null ? device.getAddress() : null;
    }

    @Override
    public String getName() {
        return device != null ? device.getName() : null;
    }

    public int getFlags() {
        return device != null ? device.getFlags() : 0;
    }

    @Override
    public int getProtocol() {
        return device != null ? device.getProtocol() : 0;
    }

    @Override
    public int getType() {
        return device != null ? device.getType() : 0;
    }

    @Override
    public void addListener(DeviceStateListener listener) {
        if (dispatcher != null) {
            dispatcher.addListener(listener);
        }
    }

    @Override
    public void removeListener(DeviceStateListener listener) {
        if (dispatcher != null) {
            dispatcher.removeListener(listener);
        }
    }

    /**
     * Always reports the wrapped device, not the caller's, as the event source.
     */
    protected void dispatchEvent(int state, int errorCode) {
        if (dispatcher != null) {
            dispatcher.notifyListeners(device, state, errorCode);
        }
    }

    public final void  logDebug(String msg) {
        Log.d(getLogTag(), msg);
    }

    public final void logError(Throwable throwable) {
        // The stack trace text is written at debug level, not error level.
        logDebug(Log.getStackTraceString(throwable));
    }

    public final void logTrace(String msg) {
        Log.d(getLogTag(), msg);
    }

    /**
     * Subclasses can override this for a fixed tag. The default is null when no device is wrapped.
     */
    protected String getLogTag() {
        return getName();
    }
}
