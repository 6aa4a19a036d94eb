package im.xingzhe.lib.devices.utils;

import im.xingzhe.lib.devices.manager.CharacteristicListener;

/**
 * Sounds an alert from heart-rate values received over BLE or ANT+.
 */
public interface AlertController extends CharacteristicListener {

    void setEnabled(boolean enabled);

    void setSoundResId(int soundResId);

    void release();
}
