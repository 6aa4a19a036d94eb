package im.xingzhe.mvp.listener;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import javax.annotation.Nonnull;

/**
 * we can use this to show some alarm message on UI
 */

public interface DialogView extends LoadingView2 {

    /**
     * show load message
     * @param message what you want to display
     * @param cancelOnBackPress cancel when you press back key
     * @param onCancelListener cancel listener
     */
    void showMessageRes(@StringRes int message, boolean cancelOnBackPress,
                        @Nullable DialogInterface.OnCancelListener onCancelListener);

    /**
     * @param realMessage the message you want to display
     */
    void showMessage(@Nonnull CharSequence realMessage);

    /**
     * Text form of showMessageRes, for a progress message that may be cancelled by back press.
     */
    void showProgress(@NonNull CharSequence message, boolean cancelOnBackPress,
                      @Nullable DialogInterface.OnCancelListener onCancelListener);

    /**
     * show simple message popup
     * @param message     text
     */
    void showToast(@Nonnull CharSequence message);

    /**
     * show simple message popup
     * @param stringRes     text res
     */
    void showToastRes(@StringRes int stringRes);

    /**
     * Resource-id form of showProgress, without the back-press or cancel-listener options.
     */
    void showProgressRes(@StringRes int message);

    /**
     * hide current alert dialogs
     */
    void dismissDialog();
}
