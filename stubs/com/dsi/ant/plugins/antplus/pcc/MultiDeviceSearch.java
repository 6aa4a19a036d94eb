// Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), not served by any registry.
// A search over the devices in range of the stand-in radio, which holds none until addDevice brings one
// in range.
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch.MultiDeviceSearchResult;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class MultiDeviceSearch {
    private static final List<MultiDeviceSearchResult> inRange = new ArrayList<>();
    private static final List<MultiDeviceSearch> running = new ArrayList<>();

    private final EnumSet<DeviceType> types;
    private final SearchCallbacks callbacks;

    public MultiDeviceSearch(Context context, EnumSet<DeviceType> types, SearchCallbacks callbacks) {
        this.types = types;
        this.callbacks = callbacks;
        callbacks.onSearchStarted(RssiSupport.UNAVAILABLE);
        for (MultiDeviceSearchResult device : devices()) {
            report(device);
        }
        synchronized (running) {
            running.add(this);
        }
    }

    /** Stops the search. */
    public void close() {
        synchronized (running) {
            running.remove(this);
        }
    }

    /** Brings a device in range: running and later searches find it, and access to it is granted. */
    public static void addDevice(DeviceType type, int deviceNumber, String name) {
        MultiDeviceSearchResult device = new MultiDeviceSearchResult(type, deviceNumber, name);
        List<MultiDeviceSearch> searches;
        synchronized (running) {
            inRange.add(device);
            searches = new ArrayList<>(running);
        }
        for (MultiDeviceSearch search : searches) {
            search.report(device);
        }
    }

    static boolean isInRange(DeviceType type, int deviceNumber) {
        for (MultiDeviceSearchResult device : devices()) {
            if (device.getAntDeviceType() == type && device.getAntDeviceNumber() == deviceNumber) {
                return true;
            }
        }
        return false;
    }

    private static List<MultiDeviceSearchResult> devices() {
        synchronized (running) {
            return new ArrayList<>(inRange);
        }
    }

    private void report(MultiDeviceSearchResult device) {
        if (types.contains(device.getAntDeviceType())) {
            callbacks.onDeviceFound(device);
        }
    }

    public enum RssiSupport {
        UNAVAILABLE, UNKNOWN_OLDSERVICE, AVAILABLE
    }

    /** Search callbacks: a device found, the search started, the search stopped. */
    public interface SearchCallbacks {
        void onDeviceFound(MultiDeviceSearchResult deviceFound);

        void onSearchStarted(RssiSupport rssiSupport);

        void onSearchStopped(RequestAccessResult reason);
    }
}
