/*
 * Adds to DialogView a loading indicator that can report progress, be hidden or dismissed, and an
 * error state, plus the Context the caller works in.
 */
package im.xingzhe.lib.devices.sprint.view;

import android.content.Context;

/**
 *
 * Description: 显示加载对话框、错误监控
 */
public interface LoadingView2 extends DialogView {
    
    void showLoading();
    void setProgress(int progress);
    void hideLoading();

    void showError();
    void dismissLoading();

    Context getContext();
}
