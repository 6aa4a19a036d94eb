/*
 * Dialog view that also supplies an application context, reports int error codes, toggles progress
 * and accepts a DeviceListPresenter binding.
 */
package im.xingzhe.mvp.view.compare;

import android.content.Context;

import im.xingzhe.mvp.listener.DialogView;
import im.xingzhe.mvp.presetner.DeviceListPresenter;

public interface BaseContextView extends DialogView {
    Context getApplicationContext();

    void showError(int errorCode);

    void showProgress();

    void dismissProgress();

    void bindPresenter(DeviceListPresenter presenter);
}
