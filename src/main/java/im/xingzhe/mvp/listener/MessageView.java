/*
 * View contract for user feedback: messages and progress dialogs from text or string resources,
 * optionally cancelable or with a cancel listener, plus toasts, dismissing dialogs, and supplying
 * the Activity used for navigation.
 */
package im.xingzhe.mvp.listener;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

public interface MessageView {

    void showMessageRes(@StringRes int content, @Nullable DialogInterface.OnCancelListener listener);

    void showMessage(CharSequence message);

    void showMessage(CharSequence message, @Nullable DialogInterface.OnCancelListener listener);

    void showMessage(CharSequence message, boolean cancelable);

    void showProgressRes(@StringRes int message, boolean cancelable);

    void showToast(CharSequence message);

    void showToastRes(@StringRes int message);

    void showProgressRes(@StringRes int message);

    void dismissDialog();

    Activity getNavActivity();
}
