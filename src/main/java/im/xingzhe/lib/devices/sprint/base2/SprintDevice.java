/*
 * Drives a sprint device for a firmware and sync screen. It finds the device API for a bound
 * address and keeps a connector trying to reach the device while started. Each
 * FirmwareUpdateCallback listener is turned into a view update. Discovery flows through
 * handleDiscovered into connect, and the connection states delivered to onConnectionStateChanged
 * then bind the address, restart work or fire the firmware callbacks. A firmware info source is
 * created lazily once a model or software version arrives, and its fetch result refreshes the
 * update button by comparing the current software message with the offered version. stop
 * unregisters everything and clears the callback, API and firmware info, after which the firmware
 * forwards do nothing.
 */
package im.xingzhe.lib.devices.sprint.base2;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import im.xingzhe.lib.devices.api.DeviceStateListener;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.connector.ConnectorBase;
import im.xingzhe.lib.devices.core.connector.DefaultConnector;
import im.xingzhe.lib.devices.core.connector.DeviceConnector;
import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;
import im.xingzhe.lib.devices.core.sync.BaseSyncController;
import im.xingzhe.lib.devices.core.sync.SyncConnection;
import im.xingzhe.lib.devices.core.sync.SyncTask;
import im.xingzhe.lib.devices.sprint.SprintApi;
import im.xingzhe.lib.devices.sprint.SprintCallback;
import im.xingzhe.lib.devices.sprint.SprintFrame;
import im.xingzhe.lib.devices.sprint.callbacks.SprintDeviceController;
import im.xingzhe.lib.devices.sprint.listener.FirmwareInfoSource;
import im.xingzhe.lib.devices.sprint.listener.FirmwareUpdateCallback;
import im.xingzhe.lib.devices.sprint.util.SprintDeviceUtils;
import im.xingzhe.lib.devices.sprint.view.SprintDeviceView;
import im.xingzhe.lib.devices.utils.DeviceMatcher;
import im.xingzhe.lib.devices.utils.DeviceVersionStore;

import java.util.Map;

import rx.Subscriber;
import rx.functions.Action1;

public abstract class SprintDevice extends BaseSyncController implements DeviceStateListener, DeviceConnector.ConnectorCallback, SyncConnection.Listener, SprintDeviceController, SprintCallback {
    /**
     * True between startDevice and stopDevice; gates both reconnect attempts and discovery
     * handling.
     */
    private boolean started;
    /**
     * Set when connect hands a device over and cleared on status 2 or 4, so repeated sightings of
     * the same device do not start a second connect meanwhile.
     */
    private boolean pendingConnect;
    private ConnectorBase connector;
    private SprintDeviceView view;
    private SprintApi api;
    /**
     * Address given to bindDevice, returned by getDeviceAddress only while no API is selected.
     */
    private String deviceAddress;
    private FirmwareUpdateCallback callback;
    /**
     * Stays null until a model or version arrives through the pause or error listener, and stop
     * clears it again; isFirmwareOutdated is false while it is null.
     */
    @Nullable
    private FirmwareInfoSource firmwareInfo;

    public SprintDevice(SprintDeviceView view, FirmwareUpdateCallback cb) {
        this.view = view;
        this.callback = cb;

        bindUpdateCallbacks(cb);

        // Registered here and removed only in stop.
        DeviceServiceLocator.addListener(this);
        // The connector uses the view's application context, so the view must be non-null at
        // construction.
        this.connector = new DefaultConnector(view.getDeviceContext().getApplicationContext(), this, DeviceServiceLocator.getDeviceFactory());
    }

    @Override
    public void onDeviceFound(Object device) {
        // Found devices are cast to SmartDevice; any other object fails with a ClassCastException.
        handleDiscovered((SmartDevice) device);
    }

    @Override
    public Context getContext() {
        return view != null ? view.getDeviceContext() : null;
    }

    @Override
    protected SyncConnection createEngine() {
        // The device address fills the second slot of the connection and is null if neither an API
        // nor a bound address exists yet.
        String group = getDeviceAddress();
        String gKey = getGroupKey();
        ComponentName m = new ComponentName(getContext(), getServiceClass());
        Bundle args = getArguments();
        return new SyncConnection(m, group, gKey, args, this);
    }

    @Override
    public void onTaskReady(SyncTask task) {
        if (view != null) {
            view.onSyncStarted(task);
        }
    }

    @Override
    public void onTaskDone(SyncTask task) {
        if (view != null) {
            view.onSyncStopped(task);
        }
    }

    private void updateWorkState() {
        // Connects only when started and no connected API exists; an already connected API means
        // there is nothing to do.
        if (started) {
            if (api == null || !api.isConnected()) {
                connector.startConnect();
            }
        }
    }

    private void stopWork() {
        connector.stopConnect();
    }

    @Override
    public void startDevice() {
        started = true;
        updateWorkState();
        // The button stays disabled here until firmwareInfo has been created.
        view.setButtonEnabled(isFirmwareOutdated());
    }

    @Override
    public void stopDevice() {
        started = false;

        // stopWork only halts the connector; an API that is already connected is left as it is.
        stopWork();
    }

    @Override
    public void bindDevice(String address) {
        // Stored before selectDevice so getDeviceAddress still has an answer if no API is found
        // for this address.
        deviceAddress = address;
        callback.onFinish(address);

        selectDevice(address);
    }

    private void updateButtonState(String version, String title, Uri uri) {
        if (view == null || firmwareInfo == null) {
            return;
        }

        String softwareMessage = getCurrentMessage();
        // Enabled when DeviceVersionStore.isVersionOlder judges the current software message older
        // than the offered version.
        boolean enabled = DeviceVersionStore.isVersionOlder(softwareMessage, version);

        view.setButtonEnabled(enabled);
    }

    public void selectDevice(String address) {
        // Null or empty addresses are ignored, and reselecting the current API's address is a
        // no-op, so the listener is not attached twice.
        if (TextUtils.isEmpty(address)) {
            return;
        }

        if (api != null && address.equals(api.getAddress())) {
            return;
        }

        if (api != null) {
            // The previous API is detached before it is replaced, so its events stop arriving
            // here.
            api.removeListener(this);
        }

        // May be null, in which case api is cleared and getDeviceAddress falls back to
        // deviceAddress.
        api = SprintDeviceUtils.findSprintDevice(address);

        callback.onFinish(address);

        if (api != null) {
            api.addListener(this);

            // The callback sequence below runs only for an API that is already connected, in the
            // order written.
            if (api.isConnected()) {
                callback.onError();
                callback.onTimeout();
                callback.onPause();
                callback.onResume();
                callback.onCancel();
                callback.onComplete();
                callback.onReset();
                callback.onStart();
            }
        }
    }

    private void observeFirmware(FirmwareInfoSource firmwareInfoSource) {
        if (firmwareInfoSource == null) {
            return;
        }
        // Completion and errors of the fetch are ignored, so a failed fetch leaves the button in
        // its current state.
        firmwareInfoSource.fetchFirmwareInfo(new Subscriber<Map<String, String>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Map<String, String> firmwareInfos) {
                handleFirmwareInfo(firmwareInfos);
            }

            private void handleFirmwareInfo(Map<String, String> firmwareInfos) {
                if (firmwareInfos == null) {
                    return;
                }
                // The button is computed from firmwareInfo's own version, description and uri
                // rather than from the map entries; a null map skips the update.
                if (firmwareInfo != null) {
                    updateButtonState(firmwareInfo.getVersion(), firmwareInfo.getDescription(), firmwareInfo.getFirmwareUri());
                }
            }
        });
    }

    private void bindUpdateCallbacks(FirmwareUpdateCallback cb) {
        // Each listener below maps one callback event to a view update; the progress listener's
        // integer is shown by the view as an error code.
        cb.setOnProgressListener(new Action1<Integer>() {
            @Override
            public void call(Integer o) {
                handleErrorCode(o);
            }

            private void handleErrorCode(Integer arg) {
                if (view != null) {
                    view.showErrorCode(arg);
                }
            }
        });
        cb.setOnCompleteListener(new Action1<String>() {
            @Override
            public void call(String s) {
                handleComplete(s);
            }

            private void handleComplete(String n) {
                if (view != null) {
                    view.showTitle(n);
                    // Completion re-evaluates the update button against the stored firmware info.
                    view.setButtonEnabled(isFirmwareOutdated());
                }
            }
        });
        cb.setOnVersionListener(new Action1<Pair<Long, Long>>() {
            @Override
            public void call(Pair<Long, Long> progress) {
                handleSyncProgress(progress);
            }

            private void handleSyncProgress(Pair<Long, Long> pair) {
                if (view != null) {
                    // Both Long values are narrowed with intValue, so values beyond the int range
                    // wrap.
                    view.setSyncProgress(pair.first.intValue(), pair.second.intValue());
                }
            }
        });
        cb.setOnErrorListener(new Action1<String>() {
            @Override
            public void call(String message) {
                handleError(message);
            }

            private void handleError(String message) {
                if (message != null) {
                    // A non-null message is persisted as the software version for the current
                    // address, and the default firmware source is ensured even when the message is
                    // null.
                    DeviceVersionStore.setSoftwareVersion(view.getDeviceContext(), getDeviceAddress(), message);
                    view.showSubtitle(message);
                }
                ensureDefaultFirmwareInfo(message);
            }
        });
        cb.setOnStartListener(new Action1<String>() {
            @Override
            public void call(String s) {
                handleStart(s);
            }

            private void handleStart(String v) {
                if (view != null) {
                    view.showInfo(v);
                }
            }
        });
        cb.setOnCancelListener(new Action1<String>() {
            @Override
            public void call(String s) {
                handleCancel(s);
            }

            private void handleCancel(String v) {
                if (view != null) {
                    view.showWarning(v);
                }
            }
        });
        cb.setOnPauseListener(new Action1<String>() {
            @Override
            public void call(String s) {
                handlePause(s);
            }

            private void handlePause(String v) {
                // The pause value acts as a model: it selects the firmware source on first arrival
                // and is stored as the device model.
                ensureFirmwareInfo(v);

                if (view != null) {
                    view.showStatusText(v);
                    if (v != null) {
                        DeviceVersionStore.setModel(view.getDeviceContext(), getDeviceAddress(), v);
                    }
                }
            }
        });
        cb.setOnResumeListener(new Action1<String>() {
            @Override
            public void call(String s) {
                handleResume(s);
            }

            private void handleResume(String v) {
                if (view != null) {
                    view.showFileName(v);
                }
            }
        });
    }

    @Override
    public boolean isFirmwareOutdated() {
        // After stop firmwareInfo is null, so the short circuit keeps the cleared callback from
        // being read.
        return firmwareInfo != null && DeviceVersionStore.isVersionOlder(callback.getCurrentMessage(), firmwareInfo.getVersion());
    }

    @Override
    public boolean isRunning() {
        // Both state queries report false once stop has cleared the callback.
        return callback != null && callback.isRunning();
    }

    @Override
    public boolean isPaused() {
        return callback != null && callback.isPaused();
    }

    @Override
    public void firmwareError() {
        if (callback != null) {
            callback.onError();
        }
    }

    private void ensureFirmwareInfo(String modelFlag) {
        // A null model leaves any existing source untouched and skips init.
        if (modelFlag == null) {
            return;
        }

        // Only the first non-null source is kept, while init runs on every call; for example,
        // pause with model A creates A's source, and a later pause with model B only
        // re-initialises A's source.
        if (firmwareInfo == null) {
            firmwareInfo = createNavProviderFor(modelFlag);
            observeFirmware(firmwareInfo);
        }
        if (firmwareInfo == null) {
            return;
        }
        firmwareInfo.init(view.getDeviceContext());
    }

    private void ensureDefaultFirmwareInfo(String version) {
        if (firmwareInfo == null) {
            // Firmware that SprintDeviceUtils reports as V105 gets the model-specific factory with
            // an empty model; other versions use createNavProvider.
            firmwareInfo = SprintDeviceUtils.isFirmwareV105(version) ? createNavProviderFor("") : createNavProvider();
            observeFirmware(firmwareInfo);
        }
        // A factory may return null; then nothing is observed and the next event tries again.
        if (firmwareInfo == null) {
            return;
        }
        firmwareInfo.init(view.getDeviceContext());
    }

    @Override
    public void firmwareStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public void firmwareTimeout() {
        if (callback != null) {
            callback.onTimeout();
        }
    }

    @Override
    public void firmwarePause() {
        if (callback != null) {
            callback.onPause();
        }
    }

    @Override
    public void firmwareResume() {
        if (callback != null) {
            callback.onResume();
        }
    }

    @Override
    public void firmwareCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void firmwareComplete() {
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public void firmwareReset() {
        if (callback != null) {
            callback.onReset();
        }
    }

    @Override
    public void firmwareDisconnect() {
        if (callback != null) {
            callback.onDisconnect();
        }
    }

    @Nullable
    protected abstract FirmwareInfoSource createNavProvider();

    /**
     * Empty hook for subclasses.
     */
    protected void onPrepare(Context context, String title, String message, String path, String address) {
    }

    @Override
    public String getCurrentMessage() {
        if (callback != null) {
            return callback.getCurrentMessage();
        }
        return null;
    }

    @Override
    public String getFirmwareVersion() {
        return firmwareInfo != null ? firmwareInfo.getVersion() : null;
    }

    @Override
    public boolean isDeviceConnected() {
        return api != null && api.isConnected();
    }

    @Override
    public void stopApi() {
        if (api != null) {
            api.stop();
        }
    }

    @Override
    public void startApi() {
        if (api != null) {
            api.start();
        }
    }

    public SprintDeviceView getView() {
        return view;
    }

    @Override
    public void connect(SmartDevice device) {
        // The flag is raised and the connector stopped before the hand-off, so handleDiscovered
        // ignores further sightings until status 2 or 4 arrives.
        pendingConnect = true;
        stopWork();

        DeviceServiceLocator.saveDevice(device);
    }

    @Override
    public String getDeviceAddress() {
        // Prefers the selected API's address and falls back to the address stored by bindDevice.
        return api != null ? api.getAddress() : deviceAddress;
    }

    @Override
    public void stop() {
        // Teardown runs in this order: base stop, the locator listener, the API listener, callback
        // stop and connector release, and then the fields are nulled; the view and connector
        // references remain.
        super.stop();
        DeviceServiceLocator.removeListener(this);
        if (api != null) {
            api.removeListener(this);
        }
        if (callback != null) {
            callback.stop();
        }
        if (connector != null) {
            connector.release();
        }

        firmwareInfo = null;
        callback = null;
        api = null;
    }

    @Override
    public void onConnectionStateChanged(SmartDevice device, int status, int extra) {
        // only device types 9 and 17 are handled here
        if (device.getType() != SmartDevice.TYPE_SPRINT && device.getType() != SmartDevice.TYPE_X1_SPRINT) {
            return;
        }

        // Status codes are raw ints: 2 binds the device's address, 4 starts the callback and
        // retries work, 8 fires the firmware event sequence, and any other value only reaches the
        // view.
        switch (status) {
            case 2:
                pendingConnect = false;
                stopWork();

                // bindDevice selects the API before onAddressChanged runs, so subclasses see
                // selection already attempted for the new address.
                bindDevice(device.getAddress());
                onAddressChanged(device.getAddress());
                break;
            case 4:
                if (callback != null) {
                    callback.start();
                }
                pendingConnect = false;
                // With started true and the API still not connected, this asks the connector to
                // connect again.
                updateWorkState();
                break;
            case 8:
                firmwareError();
                firmwareStart();
                firmwareTimeout();
                firmwarePause();
                firmwareResume();
                firmwareCancel();
                firmwareComplete();
                break;
            default:
                break;
        }

        if (view != null) {
            // The view receives every status for the two handled types, after the switch has
            // acted.
            view.onDeviceStatus(device, status, extra);
        }
    }

    protected void onAddressChanged(String address) {
    }

    @Override
    public void onProgress(SprintFrame frame, float progress) {
        if (view != null) {
            view.onSegmentProgress(frame, progress);
        }
    }

    @Override
    public void onResponse(SprintFrame frame, int requestId, byte[] body) {
        if (view == null) {
            return;
        }
    }

    public void handleDiscovered(SmartDevice device) {
        // Only acts while started, and only a device at the bound address connects.
        if (!started || device == null) {
            return;
        }

        String address = getDeviceAddress();
        String deviceAddress = device.getAddress();
        String originalName = device.getName();
        // Null names become empty so the checks below never see null; for example, "DFU_Ab1"
        // lowercases to "dfu_ab1" and matches, while "dfu_a-b" fails because '-' is not a word
        // character and matches needs the whole string.
        String name = originalName != null ? originalName.toLowerCase() : "";

        if (name.matches("^dfu_[\\w]+")) {
            if (view != null) {
                // DFU-named devices only produce a hint with their address and are never connected
                // from here.
                view.showHint(deviceAddress);
            }
        } else {
            if (address != null && address.equals(deviceAddress)) {
                // A device at any other address is ignored even if its packet looks like a sprint.
                boolean matched = DeviceMatcher.isSprintPacket(name, device.getScanRecord());
                if (matched && !pendingConnect) {
                    // Type 9 is set before connect, and onConnectionStateChanged ignores types other than 9
                    // and 17.
                    device.setType(9);
                    connect(device);
                }
            }
        }
    }

    protected String getDeviceName() {
        return null;
    }

    @Nullable
    protected abstract FirmwareInfoSource createNavProviderFor(String model);

    @Override
    public void onScanStopped() {

    }

    @Override
    public void onScanStarted() {

    }

    @Override
    public void onMessage(String message) {

    }
}
