/*
 * Contract for a firmware update flow. start and stop control it, isRunning, isPaused and
 * getCurrentMessage report on it, and the on methods signal lifecycle events. Six of those events
 * have a matching setter that registers an Action1 taking a String, while versions, status bytes
 * and integer progress each have their own listener.
 */
package im.xingzhe.lib.devices.sprint.listener;

import android.util.Pair;

import rx.functions.Action1;

/**
 * 固件更新回调
 */

public interface FirmwareUpdateCallback {

    void onStart();

    void setOnStartListener(Action1<String> listener);

    void onFinish(String address);

    void onPause();

    void setOnPauseListener(Action1<String> listener);

    void onResume();

    void setOnResumeListener(Action1<String> listener);

    void onCancel();

    void setOnCancelListener(Action1<String> listener);

    void onComplete();

    void setOnCompleteListener(Action1<String> listener);

    void onError();

    void setOnErrorListener(Action1<String> listener);

    void onTimeout();

    void onReset();

    void setOnVersionListener(Action1<Pair<Long, Long>> listener);

    void onDisconnect();

    void setOnStatusListener(Action1<Byte> listener);

    /**
     * 是否正在进行中
     */
    boolean isRunning();

    /**
     * 是否已经暂停
     */
    boolean isPaused();

    /**
     * 获取当前动作返回的消息
     */
    String getCurrentMessage();

    /***
     * 启动固件更新流程
     */
    void start();

    /**
     * 停止流程
     */
    void stop();

    void setOnProgressListener(Action1<Integer> listener);
}
