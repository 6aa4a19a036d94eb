/*
 * Declares a smart-device screen view that exposes its Context, starts activities with or without
 * a request code for a result, and finishes. It also reports a selected device and shows scanning,
 * connecting and disconnected states, plus toasts from a string resource id.
 */
package im.xingzhe.mvp.presetner.compare;

import android.content.Context;
import android.content.Intent;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.mvp.listener.DialogView;

public interface DeviceView extends DialogView {

    Context getContext();

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    void finish();

    void onDeviceSelected(SmartDevice device);

    void showScanning();

    void hideScanning();

    void showConnecting();

    void showDisconnected();

    void showToast(int resId);
}
