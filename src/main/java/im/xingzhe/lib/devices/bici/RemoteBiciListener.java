/*
 * Defines the cross-process listener contract and its Binder plumbing in the usual AIDL shape.
 * Stub is the receiving side: a callback object such as ListenerStub extends it, and onTransact
 * unpacks each incoming Parcel and calls the matching method. Proxy is the sending side: it writes
 * the interface token and arguments into a Parcel and transacts with the remote Binder. Both sides
 * must agree on DESCRIPTOR, the transaction codes and the order in which arguments are written and
 * read.
 */
package im.xingzhe.lib.devices.bici;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteBiciListener extends IInterface {

    void notifyStatus(int arg1, int arg2) throws RemoteException;

    void notifyData(int index, byte[] data) throws RemoteException;

    void notifyText(String text) throws RemoteException;

    void notifyDeviceInfo(byte[] data, int arg1, int arg2) throws RemoteException;

    void notifyProgress(int arg1, int arg2) throws RemoteException;


    public static abstract class Stub extends Binder implements RemoteBiciListener {

        /**
         * Proxy writes this as the interface token and onTransact checks it with enforceInterface,
         * so a peer using a different string has its calls rejected.
         */
        private static final String DESCRIPTOR = "im.xingzhe.lib.devices.bici.IRemoteBiciListener";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it when the
            // binder is used inside the same process.
            this.attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * Returns null for a null binder, the local object itself when the binder lives in this
         * process, and a Proxy otherwise, so in-process callers skip Parcel marshalling.
         */
        public static RemoteBiciListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof RemoteBiciListener) {
                return (RemoteBiciListener) iInterface;
            } else {
                return new RemoteBiciListener.Stub.Proxy(iBinder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case RemoteBiciListener.Stub.TRANSACTION_notifyData:
                    // Each case checks the token first, then reads arguments in exactly the order
                    // Proxy wrote them; here the int index comes before the byte array.
                    data.enforceInterface(DESCRIPTOR);
                    int index = data.readInt();
                    byte[] bytes = data.createByteArray();
                    notifyData(index, bytes);
                    // writeNoException marks the reply as successful, so Proxy's readException
                    // returns normally.
                    reply.writeNoException();
                    return true;
                case RemoteBiciListener.Stub.TRANSACTION_notifyStatus:
                    data.enforceInterface(DESCRIPTOR);
                    int arg1 = data.readInt();
                    int arg2 = data.readInt();
                    notifyStatus(arg1, arg2);
                    reply.writeNoException();
                    return true;
                case RemoteBiciListener.Stub.TRANSACTION_notifyProgress:
                    data.enforceInterface(DESCRIPTOR);
                    arg1 = data.readInt();
                    arg2 = data.readInt();
                    notifyProgress(arg1, arg2);
                    reply.writeNoException();
                    return true;
                case RemoteBiciListener.Stub.TRANSACTION_notifyDeviceInfo:
                    data.enforceInterface(DESCRIPTOR);
                    // The byte array is read before the two ints, matching the write order in
                    // Proxy.notifyDeviceInfo.
                    byte[] info = data.createByteArray();
                    int id = data.readInt();
                    int seq = data.readInt();
                    notifyDeviceInfo(info, id, seq);
                    reply.writeNoException();
                    return true;
                case RemoteBiciListener.Stub.TRANSACTION_notifyText:
                    data.enforceInterface(DESCRIPTOR);
                    String fileName = data.readString();
                    notifyText(fileName);
                    reply.writeNoException();
                    return true;
                // Replies with DESCRIPTOR so the other side can learn which interface this binder
                // implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            // Codes not listed above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }


        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and are what Proxy sends and onTransact
         * switches on. Their numbering is independent of declaration order, and renumbering any of
         * them breaks peers built with the old numbers.
         */
        static final int TRANSACTION_notifyStatus  = ( IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_notifyProgress = ( IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_notifyDeviceInfo = ( IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_notifyText = ( IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_notifyData = ( IBinder.FIRST_CALL_TRANSACTION + 4);
        

        /**
         * Sending side, returned when asInterface gets a binder from another process; it holds no
         * state besides that binder.
         */
        private static class Proxy implements RemoteBiciListener {

            private IBinder remote;

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return RemoteBiciListener.Stub.DESCRIPTOR;
            }

            public void notifyStatus(int arg1, int arg2) throws RemoteException {
                // Both Parcels come from the system pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteBiciListener.Stub.DESCRIPTOR);
                    data.writeInt(arg1);
                    data.writeInt(arg2);
                    // Flags 0 makes this a synchronous call that blocks until the remote
                    // onTransact returns; readException then rethrows any exception the remote
                    // side wrote into the reply.
                    remote.transact(RemoteBiciListener.Stub.TRANSACTION_notifyStatus, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void notifyProgress(int arg1, int arg2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteBiciListener.Stub.DESCRIPTOR);
                    data.writeInt(arg1);
                    data.writeInt(arg2);
                    remote.transact(RemoteBiciListener.Stub.TRANSACTION_notifyProgress, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void notifyDeviceInfo(byte[] bytes, int arg1, int arg2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteBiciListener.Stub.DESCRIPTOR);
                    data.writeByteArray(bytes);
                    data.writeInt(arg1);
                    data.writeInt(arg2);
                    remote.transact(RemoteBiciListener.Stub.TRANSACTION_notifyDeviceInfo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void notifyText(String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteBiciListener.Stub.DESCRIPTOR);
                    data.writeString(text);
                    remote.transact(RemoteBiciListener.Stub.TRANSACTION_notifyText, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void notifyData(int index, byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteBiciListener.Stub.DESCRIPTOR);
                    // The index is written before the bytes, the reverse of notifyDeviceInfo,
                    // because onTransact reads notifyData in this order.
                    data.writeInt(index);
                    data.writeByteArray(bytes);
                    remote.transact(RemoteBiciListener.Stub.TRANSACTION_notifyData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

}
