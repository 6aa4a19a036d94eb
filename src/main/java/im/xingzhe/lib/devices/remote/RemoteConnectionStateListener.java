/*
 * Defines a Binder interface that delivers a byte packet, with an offset and a length, across
 * processes. Stub is extended by the receiving side and unpacks incoming transactions into
 * onDataReceived. Proxy, which asInterface returns for a remote binder, packs calls into a Parcel
 * and sends them. Both sides must agree on DESCRIPTOR and on the argument order: array, then
 * offset, then length.
 */
package im.xingzhe.lib.devices.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteConnectionStateListener extends IInterface {
    void onDataReceived(byte[] packet, int offset, int length) throws RemoteException;

    abstract class Stub extends Binder implements RemoteConnectionStateListener {

        private static final String DESCRIPTOR = "im.xingzhe.lib.devices.remote.IRemoteConnectionStateListener";
        /**
         * The only custom transaction code; every other code except the interface query falls
         * through to Binder.onTransact.
         */
        static final int TRANSACTION_onDataReceived = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static RemoteConnectionStateListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // A binder from the same process returns the Stub itself, so calls go directly
                // without parceling; otherwise a Proxy wraps it.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof RemoteConnectionStateListener) ?
                        (RemoteConnectionStateListener) iin : new RemoteConnectionStateListener.Stub.Proxy(obj);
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
                case TRANSACTION_onDataReceived:
                    // Rejects a parcel whose interface token differs, then reads the fields in the
                    // exact order Proxy wrote them.
                    data.enforceInterface(DESCRIPTOR);
                    byte[] packet = data.createByteArray();
                    int offset = data.readInt();
                    int length = data.readInt();
                    this.onDataReceived(packet, offset, length);
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code ,data, reply, flags);
        }

        private static class Proxy implements RemoteConnectionStateListener {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onDataReceived(byte[] packet, int offset, int length) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(packet);
                    _data.writeInt(offset);
                    _data.writeInt(length);
                    remote.transact(RemoteConnectionStateListener.Stub.TRANSACTION_onDataReceived, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply; the Stub writes
                    // none after a normal return.
                    _reply.readException();
                } finally {
                    // Parcels come from a shared pool, so both are recycled in finally even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
