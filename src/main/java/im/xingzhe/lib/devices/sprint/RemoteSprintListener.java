/*
 * Carries sprint listener callbacks across a Binder: the proxy marshals onProgress, onData and
 * onText into Parcels tagged with a transaction code, and the stub's onTransact unmarshals them
 * and calls the local implementation. asInterface chooses between the two, so callers use the same
 * interface whether the listener lives in their process or another. The frame array of onProgress
 * and onData travels as an out parameter: only its length goes out, and the stub's array comes
 * back in the reply.
 */
package im.xingzhe.lib.devices.sprint;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 连接通信的一个回调，其中涉及到跨进程的原因，具体见{@link RemoteSprintListenerStub}
 */
public interface RemoteSprintListener extends IInterface {
    abstract class RemoteSprintListenerStub extends Binder implements RemoteSprintListener {
        /**
         * Interface token written by the proxy and checked by enforceInterface; both sides must
         * use the same string or each call is rejected with a SecurityException.
         */
        private static final String DESCRIPTOR = "im.xingzhe.lib.devices.sprint.IRemoteSprintListener";
        /**
         * Transaction codes shared by proxy and stub; changing one without the other sends a call
         * to the wrong method.
         */
        static final int TRANSACTION_progress = 1;
        static final int TRANSACTION_data = 2;
        static final int TRANSACTION_text = 3;

        public RemoteSprintListenerStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it when the
            // binder is used in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static RemoteSprintListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
                // In the same process the local object is called directly with no marshalling;
                // otherwise the binder is wrapped in a proxy. A null binder yields null.
                return iin != null && iin instanceof RemoteSprintListener ? (RemoteSprintListener) iin : new RemoteSprintListenerStub.RemoteSprintListenerProxy(binder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_progress: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_len = data.readInt();
                    // The proxy sends only the length, with -1 for null; an empty array of that
                    // length is allocated here for the implementation to fill. For a 20-byte
                    // frame, _arg0 starts as 20 zero bytes.
                    byte[] _arg0 = _arg_len < 0 ? null : new byte[_arg_len];
                    float _arg1 = data.readFloat();
                    this.onProgress(_arg0, _arg1);
                    reply.writeNoException();
                    // Returns the array, as possibly filled by onProgress, so the proxy can copy
                    // it back into the caller's array.
                    reply.writeByteArray(_arg0);
                    return true;
                }
                case TRANSACTION_data: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_len = data.readInt();
                    byte[] _arg0 = _arg_len < 0 ? null : new byte[_arg_len];
                    int _arg1 = data.readInt();
                    // Unlike the frame, the data payload is read in full from the parcel.
                    byte[] _arg2 = data.createByteArray();
                    this.onData(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeByteArray(_arg0);
                    return true;
                }
                case TRANSACTION_text: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.onText(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not listed here go to the default Binder handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class RemoteSprintListenerProxy implements RemoteSprintListener {
            private IBinder remote;

            RemoteSprintListenerProxy(IBinder binder) {
                this.remote = binder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return RemoteSprintListenerStub.DESCRIPTOR;
            }

            public void onProgress(byte[] frame, float progress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(RemoteSprintListenerStub.DESCRIPTOR);
                    if (frame == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(frame.length);
                    }

                    _data.writeFloat(progress);
                    // Flags 0 make this a two-way call that blocks until the stub's onTransact
                    // returns.
                    this.remote.transact(RemoteSprintListenerStub.TRANSACTION_progress, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote; after writeNoException it just
                    // moves past that header.
                    _reply.readException();
                    // Copies the returned array into the caller's frame; Parcel.readByteArray
                    // requires the reply length to match the caller's array.
                    _reply.readByteArray(frame);
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onData(byte[] frame, int counter, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(RemoteSprintListenerStub.DESCRIPTOR);
                    if (frame == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(frame.length);
                    }

                    _data.writeInt(counter);
                    _data.writeByteArray(data);
                    this.remote.transact(RemoteSprintListenerStub.TRANSACTION_data, _data, _reply, 0);
                    _reply.readException();
                    _reply.readByteArray(frame);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onText(String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(RemoteSprintListenerStub.DESCRIPTOR);
                    _data.writeString(msg);
                    this.remote.transact(RemoteSprintListenerStub.TRANSACTION_text, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onProgress(byte[] frame, float progress) throws RemoteException;

    void onData(byte[] frame, int counter, byte[] data) throws RemoteException;

    void onText(String msg) throws RemoteException;
}
