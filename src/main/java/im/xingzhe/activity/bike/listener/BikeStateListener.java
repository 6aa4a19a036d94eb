/*
 * Receives progress counts, time ticks, a lock flag with int charging and navigating states, and
 * position within a length.
 */
package im.xingzhe.activity.bike.listener;

/**
 * 用来通知单车状态
 */
public interface BikeStateListener {

    void onProgress(int total, int progress);

    void onTimeTick(long time);

    void onStateChanged(boolean isLocked, int isCharging, int isNavigating);

    void onPositionChanged(int position, int length);
}
