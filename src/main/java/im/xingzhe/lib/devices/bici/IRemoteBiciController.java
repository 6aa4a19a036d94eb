/*
 * Defines a Binder interface for controlling a device across processes, in the same form as
 * generated AIDL code. BiciControllerStub is the receiving side: a subclass implements the six
 * methods, and onTransact unpacks each incoming call and dispatches it to them. Proxy is the
 * calling side: each method writes the interface token and arguments into a Parcel, sends it with
 * the matching transaction code and reads the reply. asInterface picks between the two, so
 * in-process callers get the object itself and remote callers get a Proxy. Codes, argument order
 * and reply layout must stay identical on both sides.
 */
package im.xingzhe.lib.devices.bici;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteBiciController extends IInterface {

    void sendData(final byte[] data) throws RemoteException;

    void sendCommand(String fileName) throws RemoteException;

    boolean isConnected() throws RemoteException;

    byte[] readData() throws RemoteException;

    void registerCallback(RemoteBiciListener listener) throws RemoteException;

    void unregisterCallback(RemoteBiciListener listener) throws RemoteException;

    abstract class BiciControllerStub extends Binder implements IRemoteBiciController {

        /**
         * Token written first by every Proxy call and checked by enforceInterface; both ends must
         * use the same string.
         */
        private static final String DESCRIPTOR = "im.xingzhe.lib.devices.bici.IRemoteBiciController";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION. The receiving switch and Proxy must
         * agree, so inserting a code in the middle shifts every code after it.
         */
        static final int TX_SEND_DATA = IBinder.FIRST_CALL_TRANSACTION;
        static final int TX_SEND_COMMAND = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TX_IS_CONNECTED = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TX_READ_DATA = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TX_REGISTER_CALLBACK = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TX_UNREGISTER_CALLBACK = IBinder.FIRST_CALL_TRANSACTION + 5;

        /**
         * Registers this object under DESCRIPTOR, so queryLocalInterface finds it when the binder
         * is used in its own process.
         */
        public BiciControllerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local stub is returned directly, which skips Parcel
         * marshalling; any other binder is wrapped in a Proxy that forwards calls through
         * transact.
         */
        public static IRemoteBiciController asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (iin != null && iin instanceof IRemoteBiciController) {
                return (IRemoteBiciController) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the descriptor query the Binder framework uses to check which interface
                // an object implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Each case checks the token, reads arguments in the order Proxy wrote them and
                // runs the method. It then writes the no-exception marker before any result, which
                // matches Proxy calling readException before reading the value.
                case TX_SEND_DATA: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] dataRawData = data.createByteArray();
                    this.sendData(dataRawData);
                    reply.writeNoException();
                    return true;
                }
                case TX_SEND_COMMAND: {
                    data.enforceInterface(DESCRIPTOR);
                    String aFileName = data.readString();
                    this.sendCommand(aFileName);
                    reply.writeNoException();
                    return true;
                }
                case TX_IS_CONNECTED: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean mResult = this.isConnected();
                    reply.writeNoException();
                    // Booleans travel as an int: 1 for true and 0 for false.
                    reply.writeInt((mResult ? 1 : 0));
                    return true;
                }
                case TX_READ_DATA: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] mResult = this.readData();
                    reply.writeNoException();
                    // A null array is written as length -1 and comes back as null from
                    // createByteArray on the proxy side.
                    reply.writeByteArray(mResult);
                    return true;
                }
                case TX_REGISTER_CALLBACK: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a binder and is turned back into a
                    // RemoteBiciListener.
                    RemoteBiciListener _arg0 = RemoteBiciListener.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TX_UNREGISTER_CALLBACK: {
                    data.enforceInterface(DESCRIPTOR);
                    RemoteBiciListener _arg0 = RemoteBiciListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }

            // Unknown codes fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Calling-side wrapper around a binder that is not a local instance of this interface.
         */
        private static class Proxy implements IRemoteBiciController {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void sendData(byte[] rawData) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(rawData);
                    // Flags 0 make this a blocking two-way call, so the reply is filled before
                    // readException runs; readException rethrows any exception recorded in the
                    // reply.
                    remote.transact(TX_SEND_DATA, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendCommand(String aFileName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(aFileName);
                    remote.transact(TX_SEND_COMMAND, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean mResult;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TX_IS_CONNECTED, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int reads as true.
                    mResult = (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return mResult;
            }

            @Override
            public byte[] readData() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] mResult;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TX_READ_DATA, _data, _reply, 0);
                    _reply.readException();
                    mResult = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return mResult;
            }

            @Override
            public void registerCallback(RemoteBiciListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The listener is sent as its binder so the other side can call back into it;
                    // a null listener is sent as a null binder.
                    _data.writeStrongBinder((listener != null ? listener.asBinder() : null));
                    remote.transact(TX_REGISTER_CALLBACK, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(RemoteBiciListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((listener != null ? listener.asBinder() : null));
                    remote.transact(TX_UNREGISTER_CALLBACK, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Returns the same DESCRIPTOR the stub uses.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
