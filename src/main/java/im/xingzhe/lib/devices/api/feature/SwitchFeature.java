/*
 * Registers SwitchCallback listeners, which hear keyed switch values, on/off changes with or
 * without a value, and whether a switch request succeeded.
 */
package im.xingzhe.lib.devices.api.feature;

/**
 * 各种开关特性
 */

public interface SwitchFeature extends CallbackRegistry<SwitchFeature.SwitchCallback> {

    interface SwitchCallback {
        void onSwitchValue(int key, int value);

        void onSwitchChanged(boolean enabled);

        void onSwitchChanged(boolean enabled, int value);

        void onSwitchResult(boolean success);
    }
}
