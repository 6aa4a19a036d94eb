/*
 * Generic adding and removing of callbacks of type T, which each feature interface fixes.
 */
package im.xingzhe.lib.devices.api.feature;

/**
 * Callback 接口管理
 */

public interface CallbackRegistry<T> {
    void addCallback(T callback);

    void removeCallback(T callback);
}
