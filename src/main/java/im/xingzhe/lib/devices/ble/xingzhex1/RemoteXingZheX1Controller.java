/*
 * Defines a Binder interface for pushing display values and ride data to a device in another
 * process, together with its Stub and Proxy. A client gets a controller from Stub.asInterface: in
 * the same process that is the Stub itself, otherwise a Proxy that packs each call into a Parcel
 * and transacts it. Stub.onTransact unpacks the Parcel in the same order and calls the subclass
 * implementation, writing a reply that the Proxy reads back. Both sides share the descriptor
 * string and the transaction codes, and must agree on both.
 */
package im.xingzhe.lib.devices.ble.xingzhex1;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 远程码表控制.
 */
public interface RemoteXingZheX1Controller extends IInterface {

    /**
     * 重置数据
     */
    void reset() throws RemoteException;

    /**
     * 更新数据
     * @param index
     * @param value
     * @param extra
     * @throws RemoteException
     */
    void updateValues(int index, float value, int extra) throws RemoteException;

    /**
     * 更新骑行数据
     * @param data
     * @throws RemoteException
     */
    void setDisplayData(X1DisplayData data) throws RemoteException;

    /**
     * 发送数据
     * @param data
     * @throws RemoteException
     */
    void sendDisplayData(X1DisplayData data) throws RemoteException;

    /**
     * 是否已连接
     * @return
     * @throws RemoteException
     */
    boolean isReady() throws RemoteException;

    /**
     * Subclasses implement the five methods; the Stub itself only routes Binder transactions to
     * them.
     */
    abstract class Stub extends Binder implements RemoteXingZheX1Controller {
        /**
         * Every Proxy call writes this string as the interface token, and every incoming method
         * call checks it with enforceInterface, so both processes must use this exact string.
         */
        private static final String DESCRIPTOR = "im.xingzhe.lib.devices.ble.xingzhex1.IRemoteXingZheX1Contraoller";

        /**
         * Codes start at FIRST_CALL_TRANSACTION and follow the order listed here, not the order
         * the methods are declared in the interface. Stub and Proxy both use these constants, so
         * renumbering changes what both processes expect.
         */
        static final int TRANSACTION_updateValues = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setDisplayData = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sendDisplayData = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isReady = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Attaching the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteXingZheX1Controller asInterface(IBinder obj) {
            // A null binder gives a null controller rather than a Proxy.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local object is returned as is, so same-process calls skip parceling entirely.
            if (((iin != null) && (iin instanceof RemoteXingZheX1Controller))) {
                return ((RemoteXingZheX1Controller) iin);
            }
            return new RemoteXingZheX1Controller.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // This is the standard Binder query for the interface name and is answered without
                // enforceInterface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_updateValues: {
                    // enforceInterface checks the token the Proxy wrote first; the fields are then
                    // read in the order the Proxy writes them: int, float, int.
                    data.enforceInterface(DESCRIPTOR);
                    int index = data.readInt();
                    float value = data.readFloat();
                    int extra = data.readInt();
                    this.updateValues(index, value, extra);
                    // writeNoException marks success; the Proxy's readException consumes this
                    // marker before reading any result.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDisplayData: {
                    data.enforceInterface(DESCRIPTOR);
                    X1DisplayData displayData;
                    // A leading int flags presence: 0 means the Proxy sent null, and anything else
                    // means an X1DisplayData follows.
                    if ((0 != data.readInt())) {
                        displayData = X1DisplayData.CREATOR.createFromParcel(data);
                    } else {
                        displayData = null;
                    }
                    this.setDisplayData(displayData);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendDisplayData: {
                    data.enforceInterface(DESCRIPTOR);
                    X1DisplayData displayData;
                    if ((0 != data.readInt())) {
                        displayData = X1DisplayData.CREATOR.createFromParcel(data);
                    } else {
                        displayData = null;
                    }
                    this.sendDisplayData(displayData);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reset: {
                    data.enforceInterface(DESCRIPTOR);
                    this.reset();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isReady: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean ready = this.isReady();
                    reply.writeNoException();
                    // The boolean travels as an int after the no-exception marker, 1 for true and
                    // 0 for false.
                    reply.writeInt(ready ? 1 : 0);
                    return true;
                }

            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation used when the Stub lives in another process; each method
         * makes a synchronous transact call, since flags are 0.
         */
        private static class Proxy implements RemoteXingZheX1Controller {
            private IBinder remoteBinder;

            Proxy(IBinder remote) {
                remoteBinder = remote;
            }

            @Override
            public IBinder asBinder() {
                return remoteBinder;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void updateValues(int index, float value, int extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel _reply = Parcel.obtain();

                try {
                    // The token goes first so the Stub's enforceInterface can check it.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    _data.writeFloat(value);
                    _data.writeInt(extra);
                    remoteBinder.transact(TRANSACTION_updateValues, _data, _reply, 0);
                    // readException rethrows any exception the remote side wrote into the reply,
                    // and otherwise skips the success marker.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setDisplayData(X1DisplayData data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Null is sent as a single 0 with no object data, matching the flag the Stub
                    // reads back.
                    if (null != data) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remoteBinder.transact(TRANSACTION_setDisplayData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendDisplayData(X1DisplayData data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (null != data) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remoteBinder.transact(TRANSACTION_sendDisplayData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reset() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remoteBinder.transact(TRANSACTION_reset, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isReady() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remoteBinder.transact(TRANSACTION_isReady, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero value reads as true, matching the 1 or 0 the Stub writes.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
