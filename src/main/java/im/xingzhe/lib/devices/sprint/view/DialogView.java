/*
 * Contract for a screen that shows progress dialogs, messages, toasts and a title. Text can be
 * given either as string resource IDs or as CharSequence values. Cancel listeners are passed for
 * the dialogs the user can dismiss, and dismissDialog closes whichever dialog is showing.
 */
package im.xingzhe.lib.devices.sprint.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

public interface DialogView {
    
    void setProgressDialog(@StringRes int message, boolean progress);
    
    void showMessageRes(@StringRes int message, DialogInterface.OnCancelListener onCancelListener);
    void showCancelableDialogRes(@StringRes int message, boolean progress, DialogInterface.OnCancelListener listener);

    void showMessage(CharSequence message);
    void showCancelableMessage(CharSequence message, DialogInterface.OnCancelListener listener);
    
    void showIndeterminateDialog(CharSequence message, boolean cancelable);
    
    void showCancelableIndeterminate(CharSequence message, boolean indeterminate, DialogInterface.OnCancelListener onCancelListener);
    
    void showToastRes(@StringRes int message);
    void showToast(CharSequence message);
    
    void setTitleRes(@StringRes int title);
    
    void dismissDialog();
    
    /**
     * Marked Nullable, so callers must check the result before using it as a dialog host.
     */
    @Nullable
    Activity getDialogActivity();
    
}
