/*
 * Turns controller calls into device command packets and sends them over a BiciConnection, while
 * keeping its own listener registry for events. Most commands fill a byte-keyed parameter map,
 * pick a command class, build a packet with buildPacket(0, map) and pass the bytes to sendRaw,
 * which hands them to the connection. Device lookup and readiness are read straight from the
 * connection. Event notifications and listener add/remove are forwarded to a BiciEventSourceImpl,
 * so subclasses can notify listeners through the same methods they expose.
 */
package im.xingzhe.lib.devices.bici;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.bici.cmd.DeviceControlCMD;
import im.xingzhe.lib.devices.bici.cmd.FileTransCMD;
import im.xingzhe.lib.devices.bici.cmd.IdentityCMD;
import im.xingzhe.lib.devices.bici.cmd.SettingCMD;
import im.xingzhe.lib.devices.bici.cmd.StatusCMD;
import im.xingzhe.lib.devices.bici.cmd.UserConnectCMD;

import java.util.HashMap;
import java.util.Map;

public class BiciDevice2 implements BiciController, BiciEventSource {

    /**
     * Transport for every outgoing packet and the source of device and readiness state; it is set
     * once in the constructor and never null-checked.
     */
    private BiciConnection adapter;
    /**
     * Holds the registered listeners; every notify method and hasListeners work on this one
     * instance.
     */
    private BiciEventSourceImpl listeners;

    public BiciDevice2(BiciConnection adapter) {
        this.adapter = adapter;
        listeners = new BiciEventSourceImpl();
    }

    @Override
    public void start() {
        DeviceControlCMD cmd = new DeviceControlCMD();
        Map<Byte, Object> p = new HashMap<>();
        // Key 1 of the device-control command acts as a switch: start sends FLAG_ON and disconnect
        // sends FLAG_OFF on the same key, so the two packets differ only in the flag value.
        p.put((byte) 1, FLAG_ON);
        sendRaw(cmd.buildPacket(0, p));
    }

    @Override
    public void disconnect() {
        DeviceControlCMD cmd = new DeviceControlCMD();
        Map<Byte, Object> p = new HashMap<>();
        p.put((byte) 1, FLAG_OFF);
        sendRaw(cmd.buildPacket(0, p));
    }

    @Override
    public void startTransfer() {
        DeviceControlCMD cmd = new DeviceControlCMD();
        Map<Byte, Object> p = new HashMap<>();
        p.put((byte) 4, FLAG_ON);
        sendRaw(cmd.buildPacket(0, p));
    }

    @Override
    public void stopTransfer() {
        DeviceControlCMD cmd = new DeviceControlCMD();
        Map<Byte, Object> p = new HashMap<>();
        p.put((byte) 4, FLAG_OFF);
        sendRaw(cmd.buildPacket(0, p));
    }

    @Override
    public void clearData() {
        Map<Byte, Object> p = new HashMap<>();
        SettingCMD cmd = new SettingCMD();
        // Setting key 15 carries FLAG_ON here and FLAG_OFF in startSync, so these two calls send
        // packets that differ only in that one value.
        p.put((byte) 15, FLAG_ON);
        sendRaw(cmd.buildPacket(0, p));
    }

    @Override
    public void startSync() {
        Map<Byte, Object> p = new HashMap<>();
        SettingCMD cmd = new SettingCMD();
        p.put((byte) 15, FLAG_OFF);
        sendRaw(cmd.buildPacket(0, p));
    }

    @Override
    public void stopSync() {
        Map<Byte, Object> p = new HashMap<>();
        IdentityCMD cmd = new IdentityCMD();
        // The value is an int literal, so it is boxed as an Integer rather than a Byte, and
        // buildPacket receives a different type than for the flag entries.
        p.put((byte) 12, 0);
        sendRaw(cmd.buildPacket(0, p));
    }

    @Override
    public void pause() {
        Map<Byte, Object> p = new HashMap<>();
        UserConnectCMD cmd = new UserConnectCMD();
        p.put((byte) 6, FLAG_ON);
        sendRaw(cmd.buildPacket(0, p));
    }

    @Override
    public void resume() {
        Map<Byte, Object> p = new HashMap<>();
        StatusCMD cmd = new StatusCMD();
        p.put((byte) 1, FLAG_ON);
        sendRaw(cmd.buildPacket(0, p));
    }

    @Override
    public void setDeviceName(String name) {
        Map<Byte, Object> p = new HashMap<>();
        SettingCMD cmd = new SettingCMD();
        p.put((byte) 1, name);
        sendRaw(cmd.buildPacket(0, p));
    }

    @Override
    public void setPin(String pin) {
        Map<Byte, Object> p = new HashMap<>();
        SettingCMD cmd = new SettingCMD();
        p.put((byte) 9, pin);
        sendRaw(cmd.buildPacket(0, p));
    }

    @Override
    public void setConfig(int rSize, int cSize, int uTime) {
        Map<Byte, Object> p = new HashMap<>();
        SettingCMD cmd = new SettingCMD();
        // Zero or negative arguments are left out of the map, so setConfig(0, 5, 0) sends a packet
        // with only key 12; if all three are non-positive, a packet is still sent with an empty
        // map.
        if (rSize > 0) {
            // The byte cast keeps only the low eight bits, so rSize 300 is sent as 44 and 200 as
            // -56; uTime, by contrast, stays a full Integer.
            p.put((byte) 11, (byte) rSize);
        }
        if (cSize > 0) {
            p.put((byte) 12, (byte) cSize);
        }
        if (uTime > 0) {
            p.put((byte) 13, uTime);
        }
        sendRaw(cmd.buildPacket(0, p));
    }

    @Override
    public void setTime(long ts) {
        Map<Byte, Object> p = new HashMap<>();
        SettingCMD cmd = new SettingCMD();
        // Stored as a boxed Long, so all 64 bits of ts reach the packet builder without
        // truncation.
        p.put((byte) 4, ts);
        sendRaw(cmd.buildPacket(0, p));
    }

    @Override
    public void deleteFile(String name) {
        adapter.connect(name);
    }

    @Override
    public void setWorkMode(int mode) {
        Map<Byte, Object> p = new HashMap<>();
        SettingCMD cmd = new SettingCMD();
        p.put((byte) 3, (byte) mode);
        sendRaw(cmd.buildPacket(0, p));
    }

    @Override
    public void calibrate() {
        DeviceControlCMD cmd = new DeviceControlCMD();
        Map<Byte, Object> p = new HashMap<>();
        p.put((byte) 5, FLAG_ON);
        sendRaw(cmd.buildPacket(0, p));
    }

    @Override
    public void release() {
        Map<Byte, Object> p = new HashMap<>();
        FileTransCMD cmd = new FileTransCMD();
        p.put((byte) 8, FLAG_OFF);
        sendRaw(cmd.buildPacket(0, p));
    }

    @Override
    public void requestFile(String name) {
        Map p = new HashMap<>();
        FileTransCMD cmd = new FileTransCMD();
        // The name goes in as bytes in the platform default charset, unlike setDeviceName, which
        // puts the String itself in the map; getBytes throws on a null name.
        p.put((byte) 1, name.getBytes());
        sendRaw(cmd.buildPacket(0, p));
    }

    @Override
    public void renameDevice(String name) {
        Map p = new HashMap<>();
        FileTransCMD cmd = new FileTransCMD();
        p.put((byte) 2, name.getBytes());
        sendRaw(cmd.buildPacket(0, p));
    }

    @Override
    public SmartDevice getDevice() {
        return adapter.getDevice();
    }

    /**
     * This is the single exit for command packets, and the boolean returned by sendData is
     * dropped, so a failed send is not reported to the caller.
     */
    @Override
    public void sendRaw(byte[] data) {
        adapter.sendData(data);
    }

    @Override
    public boolean isReady() {
        return adapter.isReady();
    }

    /**
     * Only this method and notifyStateChanged are final; subclasses may override the other notify
     * methods.
     */
    @Override
    public final void notifyProgress(int current, int total) {
        listeners.notifyProgress(current, total);
    }

    @Override
    public final void notifyStateChanged(int state, int value) {
        listeners.notifyStateChanged(state, value);
    }

    @Override
    public void notifyDeviceEvent(SmartDevice device, int eventType, int eventParam) {
        listeners.notifyDeviceEvent(device, eventType, eventParam);
    }

    @Override
    public void notifyFileReady(String name) {
        listeners.notifyFileReady(name);
    }

    @Override
    public void notifyDataReceived(int type, byte[] data) {
        listeners.notifyDataReceived(type, data);
    }

    @Override
    public boolean hasListeners() {
        return listeners.hasListeners();
    }

    @Override
    public void addListener(Listener l) {
        listeners.addListener(l);
    }

    @Override
    public void removeListener(Listener l) {
        listeners.removeListener(l);
    }

    private static final byte FLAG_ON = (byte) 1;

    private static final byte FLAG_OFF = (byte) 0;
}
