/*
 * Null-object MessageView. Every override ignores its arguments and does nothing, so a caller can
 * hold it in place of a real view and call any message, toast, progress or dismiss method without
 * checks.
 */
package im.xingzhe.mvp.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.Nullable;

import im.xingzhe.mvp.listener.MessageView;

public class EmptyDialogView implements MessageView {
    @Override
    public void showMessage(CharSequence message) {

    }

    @Override
    public void showMessageRes(int resId, @Nullable DialogInterface.OnCancelListener cancelListener) {

    }

    @Override
    public Activity getNavActivity() {
        return null;
    }

    @Override
    public void showMessage(CharSequence message, @Nullable DialogInterface.OnCancelListener cancelListener) {

    }

    @Override
    public void showMessage(CharSequence message, boolean cancelOutside) {

    }

    @Override
    public void showProgressRes(int titleId, boolean cancelable) {

    }

    @Override
    public void showToast(CharSequence message) {

    }

    @Override
    public void showToastRes(int resId) {

    }

    @Override
    public void showProgressRes(int resId) {

    }

    @Override
    public void dismissDialog() {

    }
}
