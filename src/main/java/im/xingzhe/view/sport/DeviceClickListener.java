/*
 * Receives taps on the heart-rate and cadence unit labels of sport items.
 */
package im.xingzhe.view.sport;

public interface DeviceClickListener {

    void onHeartRateUnitClick();

    void onCadenceUnitClick();
}
