/*
 * Registers ValueCallback2 listeners, which receive changed settings as pairs of an int key and a
 * value.
 */
package im.xingzhe.lib.devices.api.feature;

/**
 * 各种设置型特性
 */

public interface ValueFeature extends CallbackRegistry<ValueFeature.ValueCallback2> {

    interface ValueCallback2 {
        void onValueChanged(int key, int value);
    }
}
