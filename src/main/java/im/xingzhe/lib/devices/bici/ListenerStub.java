/*
 * Receives listener callbacks on binder threads and replays them on the main thread through one
 * shared Handler, so the BiciEventSource callbacks run on the main looper. Each incoming call
 * packs its ints into arg1/arg2, any payload into a Bundle under the key "data", and this stub
 * into obj. The handler reads the stub back from obj to reach its callback, then dispatches by
 * message code.
 */
package im.xingzhe.lib.devices.bici;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.DeviceCodec;

class ListenerStub extends RemoteBiciListener.Stub {

    private static final int MSG_DATA = 1;
    private static final int MSG_STATUS = 2;
    private static final int MSG_PROGRESS = 3;
    private static final int MSG_DEVICE = 4;
    private static final int MSG_TEXT = 5;

    // Binder callbacks are forwarded to the main thread
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler is static and shared by all stubs, so the target is recovered from
            // msg.obj rather than from a field.
            BiciEventSource callback = ((ListenerStub)msg.obj).callback;
            Bundle data = msg.getData();
            switch (msg.what) {
                case MSG_DATA:
                    callback.notifyDataReceived(msg.arg1, data.getByteArray("data"));
                    break;
                case MSG_STATUS:
                    callback.notifyProgress(msg.arg1, msg.arg2);
                    break;
                case MSG_PROGRESS:
                    callback.notifyStateChanged(msg.arg1, msg.arg2);
                    break;
                case MSG_DEVICE:
                    callback.notifyDeviceEvent((SmartDevice) data.getParcelable("data"), msg.arg1, msg.arg2);
                    break;
                case MSG_TEXT:
                    callback.notifyFileReady(data.getString("data"));
                    break;
            }
        }
    };

    private BiciEventSource callback;

    public ListenerStub(BiciEventSource callback) {
        this.callback = callback;
    }

    @Override
    public void notifyData(int index, byte[] data) throws RemoteException {
        // obtainMessage takes a pooled Message; the index rides in arg1, and arg2 stays 0.
        Message message = handler.obtainMessage(MSG_DATA, index, 0, this);
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void notifyStatus(int arg1, int arg2) throws RemoteException {
        Message message = handler.obtainMessage(MSG_STATUS, arg1, arg2, this);
        handler.sendMessage(message);
    }

    @Override
    public void notifyProgress(int arg1, int arg2) throws RemoteException {
        Message message = handler.obtainMessage(MSG_PROGRESS, arg1, arg2, this);
        handler.sendMessage(message);
    }

    @Override
    public void notifyDeviceInfo(byte[] data, int arg1, int arg2) throws RemoteException {
        // The device bytes are decoded here on the binder thread, and only the decoded object is
        // posted to the main thread.
        SmartDevice device = DeviceCodec.DeviceServiceLocator.unmarshalDevice(data);
        Message message = handler.obtainMessage(MSG_DEVICE, arg1, arg2, this);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", device);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void notifyText(String text) throws RemoteException {
        // This overload leaves arg1 and arg2 at 0, so only the Bundle string carries data.
        Message message = handler.obtainMessage(MSG_TEXT, this);
        Bundle bundle = new Bundle();
        bundle.putString("data", text);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
