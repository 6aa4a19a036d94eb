/*
 * Defines a three-call Binder interface that pushes heart-rate values and start/stop signals
 * across processes. RemoteBeltStub is the receiving side: onTransact checks the interface token,
 * reads any argument and dispatches to the abstract methods. asInterface gives callers either the
 * stub itself, when it lives in the same process, or a RemoteBeltProxy that packs each call into a
 * Parcel and sends it through transact. Both ends must agree on DESCRIPTOR and on the three
 * transaction codes.
 */
package im.xingzhe.lib.devices.ble.heartrate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteHeartRateBelt extends IInterface {

    void setHeartRate(int heartRate) throws RemoteException;

    void start() throws RemoteException;

    void stop() throws RemoteException;


    abstract class RemoteBeltStub extends Binder implements IRemoteHeartRateBelt {

        /**
         * The proxy writes this token into every call and enforceInterface checks it in
         * onTransact, and queryLocalInterface matches on it, so changing it must reach both
         * processes.
         */
        private static final String DESCRIPTOR = "im.xingzhe.lib.devices.ble.heartrate.IRemoteHeartRateBeltController";

        /**
         * The proxy and the stub must use the same codes; any other code goes to super.onTransact.
         */
        static final int TRANSACTION_setHeartRate = (1);
        static final int TRANSACTION_start = (2);
        static final int TRANSACTION_stop = (3);


        public RemoteBeltStub() {
            // Registers this object under DESCRIPTOR, which lets asInterface in the same process
            // find it through queryLocalInterface.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process returns the stub directly, so calls
         * are plain Java calls with no parceling; a remote binder is wrapped in a new proxy.
         */
        public static IRemoteHeartRateBelt asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRemoteHeartRateBelt))) {
                return ((IRemoteHeartRateBelt) iin);
            }
            return new RemoteBeltStub.RemoteBeltProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers a descriptor query without a token check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setHeartRate: {
                    // Fails the call if the token differs. The reads must follow the proxy's write
                    // order: token first, then the int.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.setHeartRate(_arg0);
                    // Lets the proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    this.start();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side: each method obtains two Parcels, writes the token and any argument,
         * transacts with the matching code and recycles both parcels in finally, even when
         * transact throws.
         */
        private static class RemoteBeltProxy implements IRemoteHeartRateBelt {

            private IBinder remote;

            RemoteBeltProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }


            @Override
            public void setHeartRate(int heartRate) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(heartRate);
                    // Flag 0 makes the call synchronous, so the caller blocks until the stub
                    // returns; readException then rethrows any exception the stub wrote into the
                    // reply.
                    remote.transact(TRANSACTION_setHeartRate, _data, _reply, (0));
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void start() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_start, _data, _reply, (0));
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_stop, _data, _reply, (0));
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
