/*
 * Retries connecting the bound devices in up to 8 rounds on one background thread. In each round
 * where Bluetooth or ANT is usable, a MultiDeviceConnector scans with both an ANT and a BLE
 * scanner for up to 10 s. Each bound device that was seen is then wrapped by the manager and
 * started, and the thread waits up to 10 minutes per device for a state callback. All waits share
 * one lock, which the callbacks and start wake and cancel interrupts. Rounds end on cancel, when
 * the bound list empties, or after 8 tries.
 */
package im.xingzhe.lib.devices.manager;

import android.content.Context;

import im.xingzhe.lib.devices.ant.AntDeviceScanner;
import im.xingzhe.lib.devices.api.DeviceController;
import im.xingzhe.lib.devices.api.DeviceRepository;
import im.xingzhe.lib.devices.api.DeviceStateListener;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.connector.BleDeviceScanner;
import im.xingzhe.lib.devices.core.connector.DeviceConnector;
import im.xingzhe.lib.devices.core.connector.MultiDeviceConnector;
import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;
import im.xingzhe.lib.devices.utils.AntUtils;
import im.xingzhe.lib.devices.utils.DeviceMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 连接线程
 * Ant搜索和BLE连接在此处理
 */
class ConnectThread extends Thread implements DeviceStateListener, DeviceConnector.ConnectorCallback, Thread.UncaughtExceptionHandler {
    private boolean running;
    /**
     * Bound list shared with the manager. onConnected removes entries from it, and an empty list
     * ends the rounds.
     */
    private List<SmartDevice> devices;
    /**
     * Bound entries seen in the current scan, kept in the order found and cleared after each
     * round.
     */
    private List<SmartDevice> foundDevices;
    private final Object lock = new Object();
    private DeviceManager manager;
    /**
     * Completed rounds; the loop stops at 8.
     */
    private int attempts;
    private DeviceConnector connector;

    ConnectThread(DeviceManager manager, List<SmartDevice> bindList) {
        this.devices = bindList;
        this.manager = manager;
        this.foundDevices = Collections.synchronizedList(new ArrayList<SmartDevice>());
        setUncaughtExceptionHandler(this);
    }

    @Override
    public void run() {
        if (manager == null) {
            return;
        }
        Context context = DeviceManager2.getContext();
        // Registers with the manager so that its controllers' state changes reach
        // onConnectionStateChanged.
        manager.addListener(this);

        DeviceRepository deviceRepository = DeviceServiceLocator.getDeviceFactory();
        AntDeviceScanner scanner = new AntDeviceScanner(context, this, deviceRepository);
        BleDeviceScanner bleScanner = new BleDeviceScanner(context, this, deviceRepository);
        connector = new MultiDeviceConnector(scanner, bleScanner);

        // With nothing found, each round is a 10 s scan plus a 10 s pause, so 8 rounds take about
        // 160 s. With no radio usable, only the pauses run, about 80 s.
        while (running && attempts < 8) {
            // 检查是否可连接，若不可连接，则等待一段时间后再次检查
            if (LocalDeviceManager.isBluetoothEnabled(context) || AntUtils.isAntReady(context)) {
                // start scanning
                connector.startScan();
                synchronized (lock) {
                    try {
                        lock.wait(10000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                connector.stopScan();

                // create device
                while (!foundDevices.isEmpty() && running) {
                    SmartDevice target = foundDevices.remove(0);
                    // wrapDevice reuses the controller cached for the address or creates and
                    // caches one. Null means there is no controller for the protocol or type, and
                    // the device is skipped.
                    DeviceController device = manager.wrapDevice(target);
                    if (device == null) {
                        continue;
                    }
                    // The following wait ends early when onConnected or onClosed fires; otherwise
                    // the next found device is tried after 10 minutes.
                    device.start();
                    synchronized (lock) {
                        try {
                            lock.wait(600000L);
                        } catch (InterruptedException ignore) {
                        }
                    }
                }
            }

            attempts++;
            foundDevices.clear();
            // Stops early once onConnected has removed every bound device.
            if (devices.isEmpty()) {
                break;
            }

            synchronized (lock) {
                try {
                    // Checked under the lock, so cancel, which sets running under the same lock,
                    // cannot slip in between the check and the wait.
                    if (running) {
                        lock.wait(10000L);
                    }
                } catch (InterruptedException ignore) {
                    break;
                }
            }
        }
        // Teardown after the loop: it frees the scanners, drops the manager's reference to this
        // thread and stops listening to it.
        connector.release();
        connector = null;
        manager.connectThread = null;
        manager.removeListener(this);
        foundDevices.clear();
        foundDevices = null;
    }

    @Override
    public void onConnectionStateChanged(SmartDevice device, int connectionState, int errorCode) {
        // State 2 goes to onConnected and state 4 to onClosed; all other states are ignored.
        switch (connectionState) {
            case 2:
                onConnected(device);
                break;
            case 4:
                onClosed(device);
                break;
            default:
                break;
        }
    }

    public void onConnected(SmartDevice connected) {
        synchronized (lock) {
            devices.remove(connected);
            Iterator<SmartDevice> iterator = devices.listIterator();

            DeviceServiceLocator.getDeviceFactory();

            while (iterator.hasNext()) {
                SmartDevice next = iterator.next();
                // A remaining entry is kept if its type differs, unless both are Bici types per
                // DeviceMatcher. It is also kept if the connected device has a Gemini name and
                // DeviceMatcher reports a single Gemini connected for it. Example: with bound [HR
                // A, HR B, cadence C], when A connects, A and B leave the list and C stays.
                boolean otherType = next.getType() != connected.getType()
                        && (!DeviceMatcher.isBciType(connected) || !DeviceMatcher.isBciType(next));
                if (otherType
                        || DeviceMatcher.isGeminiName(connected.getName())
                        && DeviceMatcher.isSingleGeminiConnected(next.getName(), DeviceServiceLocator.getService())) {
                    continue;
                }
                iterator.remove();
                // Dropped entries also leave foundDevices, so the run loop does not start them.
                if (foundDevices.contains(next)) {
                    foundDevices.remove(next);
                }
            }
            // Wakes the per-device wait so the next found device is tried at once.
            lock.notifyAll();
        }
    }

    @Override
    public void onScanStarted() {
        // not used by ConnectThread
    }

    @Override
    public void onScanStopped() {
        // not used by ConnectThread.
    }

    public void onClosed(SmartDevice device) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public synchronized void start() {
        // Thread.start may only be called once, so a second start while running just wakes the
        // waiting thread.
        if (running) {
            // The thread is still waiting in lock.wait()
            synchronized (lock) {
                lock.notifyAll();
            }
            // Do NOT restart a non-yet-terminated thread.
            return;
        }
        running = true;
        super.start();
    }

    void cancel() {
        synchronized (lock) {
            running = false;
            // The interrupt ends whichever wait is active. The scan wait logs it and continues,
            // the per-device wait ignores it, and the pause wait ends the loop. running being
            // false then stops both loops.
            this.interrupt();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void addFoundDevice(SmartDevice target) {
        for (SmartDevice bindBle : devices) {
            // Stores the bound entry equal to the scanned one, at most once. Example: with 2 bound
            // devices, the second match brings the size to 2 and ends the 10 s scan wait early.
            if (bindBle.equals(target) && !foundDevices.contains(bindBle)) {
                foundDevices.add(bindBle);
                if (foundDevices.size() == devices.size()) {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            }
        }
    }


    @Override
    public void onDeviceFound(Object device) {
        // Scanners must deliver SmartDevice objects, or the cast throws.
        addFoundDevice((SmartDevice) device);
    }

    /**
     * Frees the scanning resources when run throws.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (connector != null) {
            connector.release();
            connector = null;
        }
    }
}
