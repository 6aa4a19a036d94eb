/*
 * Registers RideDataCallback listeners, which get values keyed by an int type, either as an int or
 * as a long plus an extra.
 */
package im.xingzhe.lib.devices.api.feature;

/**
 * 轨迹数据
 */

public interface RideDataFeature extends CallbackRegistry<RideDataFeature.RideDataCallback> {
    interface RideDataCallback {
        void onRideDataChanged(int type, int value);

        void onRideDataChanged(int type, long value, long extra);
    }
}
