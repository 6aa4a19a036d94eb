/*
 * Maps the DialogView callbacks onto the dialog helpers inherited from BaseActivity; both message
 * forms show the waiting dialog, and a resource id is resolved through getString first.
 */
package im.xingzhe.mvp.view.activity;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import im.xingzhe.activity.BaseActivity;
import im.xingzhe.mvp.listener.DialogView;

public abstract class BaseViewActivity extends BaseActivity implements DialogView {
    @Override
    public void showProgress(@NonNull CharSequence message, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        showWaitingDialog(message, cancelable, cancelListener);
    }

    @Override
    public void showMessageRes(@StringRes int id, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        showWaitingDialog(getString(id), cancelable, cancelListener);
    }

    public void showDefaultProgress() {
        showLoadingDialog();
    }

    public void hideProgress() {
        dismissDialog();
    }

    /**
     * Empty by default, like hideLoading and showError; subclasses that need loading or error UI
     * override them.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError() {

    }
}
