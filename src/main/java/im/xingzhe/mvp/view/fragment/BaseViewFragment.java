/*
 * Fragment that implements DialogView by forwarding every call to its host activity. This happens
 * only when the host itself implements DialogView; otherwise each call does nothing. The host is
 * captured in onAttach and released in onDetach, so dialogs and loading states always belong to
 * the current activity.
 */
package im.xingzhe.mvp.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import im.xingzhe.fragment.BaseFragment;
import im.xingzhe.mvp.listener.DialogView;

public class BaseViewFragment extends BaseFragment
        implements DialogView{

    /**
     * Non-null only between onAttach and onDetach, and only when the host implements DialogView.
     */
    private DialogView callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host without DialogView leaves callback null; this is not an error, and it turns every
        // forwarding method into a no-op.
        if (context instanceof DialogView) {
            callback = (DialogView) context;
        }
    }

    @Override
    public void showProgress(@NonNull CharSequence message, boolean cancelable, @Nullable DialogInterface.OnCancelListener listener) {
        if (callback != null) {
            callback.showProgress(message, cancelable, listener);
        }
    }

    @Override
    public void dismissDialog() {
        if (callback != null) {
            callback.dismissDialog();
        }
    }
    @Override
    public void showMessageRes(@StringRes int resId, boolean cancelable, @Nullable DialogInterface.OnCancelListener listener) {
        if (callback != null) {
            // Resolves the resource text, which needs an attached context; callback is non-null
            // only while attached. The text is then shown through the host's showProgress.
            callback.showProgress(getString(resId), cancelable, listener);
        }
    }
    @Override
    public void hideLoading() {
        if (callback != null) {
            callback.hideLoading();
        }
    }
    @Override
    public void showLoading() {
        if (callback != null) {
            callback.showLoading();
        }
    }
    @Override
    public void showError() {
        if (callback != null) {
            callback.showError();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that calls after detach neither reach the old activity nor keep a reference
        // to it.
        this.callback = null;
    }

}
