package im.xingzhe.settings;

import android.os.CountDownTimer;

import im.xingzhe.App;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.bici.BiciController;
import im.xingzhe.lib.devices.bici.BiciDevice;
import im.xingzhe.lib.devices.bici.model.BiciDeviceInfo;
import im.xingzhe.model.database.Device;
import im.xingzhe.model.event.DeviceInfoEvent;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.SharedHolder;

public class BiciDetailInfoManager {

    private CountDownTimer timeoutTimer;

    private static BiciDetailInfoManager instance = new BiciDetailInfoManager();

    private BiciDetailInfoManager() {
        SharedHolder.getInstance().register(this);
    }

    public static BiciDetailInfoManager getInstance() {
        return instance;
    }

    public void requestInfo() {
        if (DeviceConfig.getDeviceManager() != null) {
            BiciController biciController = DeviceConfig.getBiciManager();
            if (biciController != null) {
                biciController.requestFile("con");
            }
        }
        startTimeout();
    }

    private void startTimeout() {
        cancelTimeout();
        timeoutTimer = new BiciInfoTimeoutTimer(10 * 1000, 1000);
        timeoutTimer.start();
    }

    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    private void onTimeout() {
        BikeLogger.logError(BiciDevice.logTag, "get bici info timeout!");
        SharedHolder.getInstance().post(new BiciDeviceInfo());
    }

    public void onBiciInfo(BiciDeviceInfo info) {
        BikeLogger.logDebug(BiciDevice.logTag, "[BiciDetailInfoManager] onBiciInfo");
        cancelTimeout();

        if (App.getInstance().isSuperVersion()) {
            saveDeviceInfo(info);
        } else {
            Device device = Device.getByType(1);
            if (null != device) {
                if (info.getBiciColor() >= 0 && info.getBiciMode() >= 0 &&
                        info.getBiciColor() == device.getDeviceColor() &&
                        info.getBiciMode() == device.getDeviceMode()) {
                    //正确的配置
                    saveDeviceInfo(info);
                } else {
                    //错误的配置, 需要修正
                    correctBiciInfo();
                }
            }
        }

    }

    private void saveDeviceInfo(BiciDeviceInfo info) {
        Device device = Device.getByType(1);
        if (null != device) {
            device.setDeviceUUID(info.getBiciUuid());
            device.setDeviceNumber(info.getBiciNumber());
            device.setSimNumber(info.getSimNumber());
            device.setInitialPasscode(info.getInitialPasscode());
            device.setCapacity(info.getCapacity());
            device.setAvailable(info.getAvailable());
            device.setDeviceColor(info.getBiciColor());
            device.setDeviceMode(info.getBiciMode());
            device.setDeviceFwVersion(info.getMiniVersion());
            device.setDeviceFwDisplayVersion(info.getDisplayVersion());
            device.setDeviceAutoPower(info.getAutoPower());
            device.setDeviceWidthLight(info.getWidthLight());
            device.setDeviceTotalWheels(info.getTotalWheels());
            device.setDeviceTotalCranks(info.getTotalCranks());
            device.save();

            SharedHolder.getInstance().post(new DeviceInfoEvent(device));
        }
    }

    private void correctBiciInfo() {
        Device device = Device.getByType(1);
        if (null != device) {

            BikeLogger.logDebug(BiciDevice.logTag,
                    "[BiciDetailInfoManager] correctBiciInfo, mode = " + device.getDeviceMode() +
                            ", color = " + device.getDeviceColor() +
                            ", biciNumber = " + device.getDeviceNumber());

            device.setDeviceFwVersion(0);
            device.setIsInfoUpload(false);
            device.save();

            SharedHolder.getInstance().post(new DeviceInfoEvent(device));

            DeviceConfig.getDeviceManager();
            BiciController biciController = DeviceConfig.getBiciManager();
            if (null != biciController) {
                biciController.setConfig(device.getDeviceMode() + 1, device.getDeviceColor() + 1, device.getDeviceNumber());
            }
        }
    }


    private class BiciInfoTimeoutTimer extends CountDownTimer {

        public BiciInfoTimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            onTimeout();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

}
