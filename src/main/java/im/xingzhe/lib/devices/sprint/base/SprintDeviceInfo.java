/*
 * Reads device-information BLE characteristics for one Sprint device and republishes each value to
 * listeners on the main thread. Every set…Listener call lazily creates a replaying subject and
 * subscribes the action, and the CharacteristicBroadcaster callback routes each read reply by UUID
 * to its subject, dropping values whose subject was never created. The on… trigger methods each
 * request one characteristic read for the current address, with pairings that follow the code
 * rather than the method names. onFinish binds a new address and device and requests the firmware
 * version, which versionDiff compares with baseVersion; onReset and onDisconnect run a frame
 * exchange on the device's handler.
 */
package im.xingzhe.lib.devices.sprint.base;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import im.xingzhe.lib.devices.core.ble.BleUuids;
import im.xingzhe.lib.devices.core.d.CharacteristicBroadcaster;
import im.xingzhe.lib.devices.sprint.SprintApi;
import im.xingzhe.lib.devices.sprint.SprintCallback;
import im.xingzhe.lib.devices.sprint.SprintDevice;
import im.xingzhe.lib.devices.sprint.SprintFrame;
import im.xingzhe.lib.devices.sprint.SprintFrameCodec;
import im.xingzhe.lib.devices.sprint.SprintResponse;
import im.xingzhe.lib.devices.sprint.listener.FirmwareUpdateCallback;
import im.xingzhe.lib.devices.sprint.util.SprintDeviceUtils;
import im.xingzhe.lib.devices.utils.DeviceVersionStore;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class SprintDeviceInfo
        implements FirmwareUpdateCallback, SprintCallback {

    private Context context;
    private CharacteristicBroadcaster connection;

    private String address;

    /**
     * Last VERSION_CODE value, read as an unsigned byte, so 0 to 255.
     */
    private int versionCode;
    /**
     * Last firmware version text; null before the first read and after start or onFinish, which
     * makes versionDiff return 0.
     */
    private String firmwareVersion;

    /**
     * Each subject stays null until its listener setter runs, and values for a null subject are
     * discarded.
     */
    private BehaviorSubject<String> statusSubject;
    private BehaviorSubject<String> dataSubject;
    private BehaviorSubject<String> serialSubject;
    private BehaviorSubject<String> modelSubject;
    private BehaviorSubject<String> descriptionSubject;
    private BehaviorSubject<String> hardwareSubject;
    // versionCode
    private BehaviorSubject<Integer> versionCodeSubject;
    private BehaviorSubject<Byte> batterySubject;
    private BehaviorSubject<Pair<Long, Long>> progressSubject;

    /**
     * Device for the bound address; null if none was found or after stop.
     */
    private SprintApi device;

    public SprintDeviceInfo(Context context) {
        this.context = context;
        this.connection =
                new CharacteristicBroadcaster(context, new CharacteristicBroadcaster.CharacteristicListener() {
                    @Override
                    @TargetApi(18)
                    public void onCharacteristicValue(String address, BluetoothGattCharacteristic characteristic) {
                        UUID uuid = characteristic.getUuid();
                        if (BleUuids.VERSION_CODE.equals(uuid)) {
                            versionCode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                            if (versionCodeSubject != null) {
                                versionCodeSubject.onNext(versionCode);
                            }
                        } else if (BleUuids.FIRMWARE_VERSION.equals(uuid)) {
                            String text = characteristic.getStringValue(0);
                            // The firmware text is saved per address in DeviceVersionStore as well
                            // as kept in firmwareVersion.
                            DeviceVersionStore.setFirmwareVersion(SprintDeviceInfo.this.context, address, text);
                            firmwareVersion = text;
                            if (descriptionSubject != null) {
                                descriptionSubject.onNext(firmwareVersion);
                            }
                        } else if (BleUuids.HARDWARE.equals(uuid)) {
                            String text = characteristic.getStringValue(0);
                            if (hardwareSubject != null) {
                                hardwareSubject.onNext(text);
                            }
                        } else if (BleUuids.STATUS.equals(uuid)) {
                            String text = characteristic.getStringValue(0);
                            if (statusSubject != null) {
                                statusSubject.onNext(text);
                            }
                        } else if (BleUuids.DATA.equals(uuid)) {
                            String text = characteristic.getStringValue(0);
                            if (dataSubject != null) {
                                dataSubject.onNext(text);
                            }
                        } else if (BleUuids.SERIAL.equals(uuid)) {
                            String text = characteristic.getStringValue(0);
                            if (serialSubject != null) {
                                serialSubject.onNext(text);
                            }
                        } else if (BleUuids.MODEL.equals(uuid)) {
                            String text = characteristic.getStringValue(0);
                            if (modelSubject != null) {
                                modelSubject.onNext(text);
                            }
                        }
                    }
                });
    }

    /**
     * An empty address is ignored. Otherwise the listener moves from the old device to the one
     * found for the new address, the cached firmware version is cleared, and a firmware version
     * read is requested at once.
     */
    @Override
    public void onFinish(String address) {
        if (TextUtils.isEmpty(address))
            return;

        firmwareVersion = null;
        if (device != null) {
            device.removeListener(this);
        }
        this.address = address;
        this.device = SprintDeviceUtils.findSprintDevice(address);
        if (this.device != null) {
            device.addListener(this);
        }

        onStart();
    }

    /**
     * Delivers STATUS values, requested by onPause; because the subject replays, an action added
     * after a reply still receives the latest value.
     */
    @Override
    public void setOnStartListener(Action1<String> action) {
        if (statusSubject == null) {
            statusSubject = BehaviorSubject.create();
        }
        statusSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(action);
    }

    /**
     * Delivers DATA values, requested by onCancel.
     */
    @Override
    public void setOnPauseListener(Action1<String> action) {
        if (dataSubject == null) {
            dataSubject = BehaviorSubject.create();
        }
        dataSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(action);
    }

    /**
     * Delivers SERIAL values, requested by onComplete.
     */
    @Override
    public void setOnResumeListener(Action1<String> action) {
        if (serialSubject == null) {
            serialSubject = BehaviorSubject.create();
        }
        serialSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(action);
    }

    /**
     * Delivers MODEL values, requested by onResume.
     */
    @Override
    public void setOnCancelListener(Action1<String> action) {
        if (modelSubject == null) {
            modelSubject = BehaviorSubject.create();
        }
        modelSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(action);
    }

    /**
     * Delivers the firmware version text, requested by onStart and so also after onFinish.
     */
    @Override
    public void setOnCompleteListener(Action1<String> action) {
        if (descriptionSubject == null) {
            descriptionSubject = BehaviorSubject.create();
        }
        descriptionSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(action);
    }

    /**
     * Delivers VERSION_CODE values from 0 to 255, requested by onError.
     */
    @Override
    public void setOnProgressListener(Action1<Integer> action) {
        if (versionCodeSubject == null) {
            versionCodeSubject = BehaviorSubject.create();
        }
        versionCodeSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(action);
    }

    /**
     * Delivers HARDWARE values, requested by onTimeout.
     */
    @Override
    public void setOnErrorListener(Action1<String> action) {
        if (hardwareSubject == null) {
            hardwareSubject = BehaviorSubject.create();
        }
        hardwareSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(action);
    }

    /**
     * Delivers (progress, total) pairs produced by onReset.
     */
    @Override
    public void setOnVersionListener(Action1<Pair<Long, Long>> action) {
        if (progressSubject == null) {
            progressSubject = BehaviorSubject.create();
        }
        progressSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(action);
    }

    /**
     * Delivers the status bytes produced by onDisconnect.
     */
    @Override
    public void setOnStatusListener(Action1<Byte> action) {
        if (batterySubject == null) {
            batterySubject = BehaviorSubject.create();
        }
        batterySubject.observeOn(AndroidSchedulers.mainThread()).subscribe(action);
    }

    /**
     * Each trigger sends one read request through the broadcaster for address; the reply comes
     * back asynchronously through the constructor's listener.
     */
    @Override
    public void onStart() {
        CharacteristicBroadcaster.sendReadCharacteristic(context, address, BleUuids.FIRMWARE_VERSION);
    }

    @Override
    public void onPause() {
        CharacteristicBroadcaster.sendReadCharacteristic(context, address, BleUuids.STATUS);
    }

    @Override
    public void onResume() {
        CharacteristicBroadcaster.sendReadCharacteristic(context, address, BleUuids.MODEL);
    }

    @Override
    public void onCancel() {
        CharacteristicBroadcaster.sendReadCharacteristic(context, address, BleUuids.DATA);
    }

    @Override
    public void onComplete() {
        CharacteristicBroadcaster.sendReadCharacteristic(context, address, BleUuids.SERIAL);
    }

    @Override
    public void onError() {
        CharacteristicBroadcaster.sendReadCharacteristic(context, address, BleUuids.VERSION_CODE);
    }

    @Override
    public void onTimeout() {
        CharacteristicBroadcaster.sendReadCharacteristic(context, address, BleUuids.HARDWARE);
    }

    /**
     * Works only when device is a SprintDevice, since the exchange is posted to its handler;
     * otherwise nothing happens.
     */
    @Override
    public void onReset() {
        if (device instanceof SprintDevice) {
            SprintDevice sprintDevice = (SprintDevice) device;
            sprintDevice.postToHandler(new Runnable() {
                @Override
                public void run() {
                    SprintFrame frame = SprintFrameCodec.buildFrame(9, null);
                    try {
                        SprintResponse response = device.execute(frame);
                        // Any status other than 10 is followed by waiting for a second response,
                        // whose data is used instead.
                        if (response.getStatus() != 10) {
                            response = device.receiveResponse();
                        }
                        byte[] data = response.getData();
                        // Reply text has the form total/progress, e.g. 200/50 gives total 200 and
                        // progress 50, emitted as the pair (50, 200). Missing parts or non-numbers
                        // throw and are only logged.
                        String[] dataTokens = (new String(data)).split("/");
                        long total = Long.parseLong(dataTokens[0]);
                        long progress = Long.parseLong(dataTokens[1]);
                        if (progressSubject != null) {
                            progressSubject.onNext(new Pair<Long, Long>(progress, total));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onDisconnect() {
        if (device instanceof SprintDevice) {
            SprintDevice sprintDevice = (SprintDevice) device;
            sprintDevice.postToHandler(new Runnable() {
                @Override
                public void run() {
                    SprintFrame frame = SprintFrameCodec.buildFrame(-1, null);
                    try {
                        SprintResponse response = device.execute(frame);
                        if (batterySubject != null) {
                            // Only the response status is used, cast to a byte, so a status of 300
                            // would arrive as 44.
                            batterySubject.onNext((byte) response.getStatus());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * True when the device's major version is above baseVersion, e.g. V2.0 gives 1 - 2 = -1.
     */
    @Override
    public boolean isRunning() {
        return versionDiff() < 0;
    }

    /**
     * True when the major version is below baseVersion, e.g. V0.9 gives 1 - 0 = 1; an unknown
     * version gives 0, so both this and isRunning are false.
     */
    @Override
    public boolean isPaused() {
        return versionDiff() >= 1;
    }

    /**
     * Completes only the firmware text, version code and progress subjects, leaving the other six
     * open, then detaches from the device and releases the broadcaster.
     */
    @Override
    public void stop() {
        if (descriptionSubject != null) {
            descriptionSubject.onCompleted();
        }
        if (versionCodeSubject != null) {
            versionCodeSubject.onCompleted();
        }
        if (progressSubject != null) {
            progressSubject.onCompleted();
        }

        if (device != null) {
            device.removeListener(this);
        }
        if (connection != null) {
            connection.release();
            connection = null;
        }
        device = null;
        context = null;
    }

    /**
     * Latest firmware version text, or null when none has been read since the last start or
     * onFinish.
     */
    @Override
    public String getCurrentMessage() {
        return firmwareVersion;
    }

    /**
     * Frame callbacks from the device are ignored; onReset and onDisconnect read their responses
     * directly from execute.
     */
    @Override
    public void onProgress(SprintFrame frame, float progress) {

    }

    @Override
    public void onResponse(SprintFrame frame, int status, byte[] data) {

    }

    @Override
    public void onMessage(String absoluteFilePath) {

    }

    /**
     * Returns baseVersion minus the major number of firmwareVersion. matches() needs the whole
     * text to be V<digits>.<digits>, so V1.2 gives 0 with the default base, and V1.2.3, a null
     * version or any other text also gives 0; a major number too large for int makes parseInt
     * throw.
     */
    public int versionDiff() {
        String versionRegex = "^V(\\d+)\\.(\\d+)";
        Pattern pattern = Pattern.compile(versionRegex);
        Matcher matcher = pattern.matcher(firmwareVersion == null ? "" : firmwareVersion);
        if (matcher.matches()) {
            int deviceVersion = Integer.parseInt(matcher.group(1));
            return baseVersion() - deviceVersion;
        }
        return 0;
    }

    /**
     * Clears the cached firmware version so versionDiff returns 0 until a new read arrives;
     * nothing is requested here.
     */
    @Override
    public void start() {
        firmwareVersion = null;
    }

    /**
     * Reference major version that versionDiff subtracts from; subclasses can override it.
     */
    protected int baseVersion() {
        return 1;
    }
}
