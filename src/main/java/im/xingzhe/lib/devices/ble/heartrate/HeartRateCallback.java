/*
 * Callback interface carrying a heart-rate value plus start and stop signals.
 */
package im.xingzhe.lib.devices.ble.heartrate;

public interface HeartRateCallback {

    /**
     * Set heartrate value
     */
    void onHeartRate(int value);

    void onStart();

    void onStop();
}
