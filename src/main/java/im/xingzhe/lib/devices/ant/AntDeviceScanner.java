/*
 * Scans for ANT+ bike cadence and heart rate sensors and reports each one found as a SmartDevice
 * built from the repository. startSearch creates a dedicated "ant-scan" HandlerThread once, picks
 * the device types to search for, and posts construction of the MultiDeviceSearch onto that
 * thread. Search results arrive in DeviceSearchCallback, which fills in a new SmartDevice and
 * passes it to notifyDeviceFound. stopScan posts the close of the search to the same thread.
 * release calls stopScan before posting the looper quit, so the close runs before the thread ends.
 */
package im.xingzhe.lib.devices.ant;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dsi.ant.plugins.antplus.pcc.MultiDeviceSearch;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch.MultiDeviceSearchResult;

import im.xingzhe.lib.devices.api.DeviceRepository;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.connector.DeviceConnector;
import im.xingzhe.lib.devices.core.connector.callback.ConnectorCallback;
import im.xingzhe.lib.devices.utils.AntUtils;

import java.util.EnumSet;

public class AntDeviceScanner extends DeviceConnector<SmartDevice> {

    private int searchDeviceType;

    private DeviceRepository deviceFactory;

    private MultiDeviceSearch multiDeviceSearch;

    private Handler searchHandler;

    private DeviceSearchCallback searchCallback;

    public AntDeviceScanner(Context context, ConnectorCallback<SmartDevice> callback, DeviceRepository deviceFactory) {
        // Passing -1 means no filter, so startSearch searches for both cadence and heart rate
        // sensors.
        this(context, callback, deviceFactory, -1);
    }

    public AntDeviceScanner(Context context, ConnectorCallback<SmartDevice> callback, DeviceRepository deviceFactory, int searchDeviceType) {
        super(context, callback);
        this.searchDeviceType = searchDeviceType;
        this.deviceFactory = deviceFactory;
    }

    @Override
    protected boolean onStartScan() {
        return startSearch();
    }

    @Override
    public boolean stopScan() {
        // A null handler means startSearch never got past the ANT readiness check, so there is no
        // search to close.
        if (searchHandler != null) {
            // Captured so the posted stop still has the search after release() nulls the field.
            // When still null, the creation task has not run yet and the field is read on the search thread.
            final MultiDeviceSearch search = multiDeviceSearch;
            multiDeviceSearch = null;
            searchHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (search != null) {
                        search.close();
                    } else if (multiDeviceSearch != null) {
                        multiDeviceSearch.close();
                        multiDeviceSearch = null;
                    }
                }
            });
        }
        return super.stopScan();
    }

    private boolean startSearch() {
        // If ANT is not ready, this returns false before any thread is created.
        boolean isReady = AntUtils.isAntReady(context);
        if (!isReady) {
            return false; // ANT+ disabled
        }
        // The thread is created only once and is reused by later scans until release discards the
        // handler.
        if (searchHandler == null) {
            HandlerThread antThread = new HandlerThread("ant-scan");
            antThread.start();
            searchHandler = new Handler(antThread.getLooper());
        }
        boolean result = multiDeviceSearch != null;
        if (!result) {
            if (searchCallback == null) {
                searchCallback = new DeviceSearchCallback();
            }
            EnumSet<DeviceType> set = null;
            // Code 3 selects HEARTRATE and 2 selects BIKE_CADENCE. Any other value, for example 5,
            // leaves set null, so nothing is posted and the method returns false.
            if (searchDeviceType != -1) {
                switch (searchDeviceType) {
                    case 3:
                        set = EnumSet.of(DeviceType.HEARTRATE);
                        break;
                    case 2:
                        set = EnumSet.of(DeviceType.BIKE_CADENCE);
                        break;
                    default:
                        break;
                }
            } else {
                set = EnumSet.of(DeviceType.BIKE_CADENCE, DeviceType.HEARTRATE);
            }
            if (set != null) {
                final EnumSet<DeviceType> types = set;
                // The search is built on the ant-scan thread, so multiDeviceSearch is assigned
                // only after this method has already returned true.
                searchHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips creation if release has cleared the callback before this queued
                        // task runs.
                        if (searchCallback != null && context != null) {
                            multiDeviceSearch = new MultiDeviceSearch(context, types, searchCallback);
                        }
                    }
                });
            }
            result = set != null;
        }
        return result;
    }

    @Override
    public void release() {
        // stopScan must come first so its close task is queued ahead of the quit task below, and
        // handler tasks run in posting order.
        stopScan(); // stop search first
        multiDeviceSearch = null;
        searchCallback = null;
        if (searchHandler != null) {
            searchHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This runs on the ant-scan thread, so myLooper returns that thread's looper.
                    Looper looper = Looper.myLooper();
                    looper.quit();
                }
            });
            // Clearing the handler makes the next startSearch create a fresh thread.
            searchHandler = null;
        }
        super.release();
    }


    /**
     * The class to handle search results and states
     */
    private class DeviceSearchCallback implements MultiDeviceSearch.SearchCallbacks {

        @Override
        public void onDeviceFound(MultiDeviceSearchResult result) {
            // The ANT device number as a decimal string is used both for address filtering and as
            // the stored address.
            String address = String.valueOf(result.getAntDeviceNumber());
            if (!isAddressAccepted(address)) return;
            if (deviceFactory != null) {
                // AntUtils maps the plugin's device type to this library's integer type code.
                int type = AntUtils.getAntDeviceCode(result.getAntDeviceType());
                SmartDevice device = deviceFactory.create();
                device.setType(type);
                device.setName(result.getDeviceDisplayName());
                device.setAddress(String.valueOf(result.getAntDeviceNumber()));
                // Protocol 2 is the same code that AntDeviceRegistry sends with its data
                // callbacks.
                device.setProtocol(2);
                notifyDeviceFound(device);
            }
        }

        @Override
        public void onSearchStarted(MultiDeviceSearch.RssiSupport support) {
        }

        @Override
        public void onSearchStopped(RequestAccessResult requestAccessResult) {
        }
    }
}
