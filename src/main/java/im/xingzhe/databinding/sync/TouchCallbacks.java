/*
 * Callbacks for touch-driven enter, exit and select steps, each with plain and view forms, plus
 * cancel, confirm and reset.
 */
package im.xingzhe.databinding.sync;

import android.view.View;

/**
 * 触屏事件回调
 */
public interface TouchCallbacks {

    void onEnter();

    void onEnterView(View view);

    void onExit();

    void onExitView(View view);

    void onSelect();

    void onSelectView(View view);

    void onCancel();

    void onConfirm();

    void onReset();
}
