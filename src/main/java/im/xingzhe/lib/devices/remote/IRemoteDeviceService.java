/*
 * Declares the calls the app process makes into the device process and carries them over Binder. A
 * client gets an instance through Stub.asInterface. In the same process that is the Stub itself,
 * and calls stay plain Java calls. Across processes it is a Proxy that writes the interface token
 * and arguments into a Parcel, transacts with a numbered code and reads the reply. Stub.onTransact
 * on the serving side checks the token, reads the arguments in the same order, calls the
 * implementation and writes back a no-exception header and the result. Returned controllers travel
 * as binders and are wrapped again by their own Stub.asInterface.
 */
package im.xingzhe.lib.devices.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import im.xingzhe.lib.devices.bici.IRemoteBiciController;
import im.xingzhe.lib.devices.ble.heartrate.IRemoteHeartRateBelt;
import im.xingzhe.lib.devices.ble.xingzhex1.RemoteXingZheX1Controller;
import im.xingzhe.lib.devices.sprint.ISprintController;

/**
 * Binder interface of the device process (AIDL stub and proxy pattern). The app process reaches
 * the devices that the device process drives through it.
 */
public interface IRemoteDeviceService extends IInterface {

    /**
     * Returns a controller for the device at the address. It crosses the process as a binder, and
     * the proxy wraps it with RemoteXingZheX1Controller.Stub.asInterface.
     */
    RemoteXingZheX1Controller getBleDevice(String address) throws RemoteException;
    /**
     * The device-process implementation returns a RemoteBeltImpl for the address, which is a
     * heart-rate belt controller.
     */
    IRemoteHeartRateBelt getBleConnection(String address) throws RemoteException;
    /**
     * Null when the device process finds no sprint device at the address.
     */
    ISprintController getSprintDevice(String address) throws RemoteException;
    /**
     * Null unless the device manager serves a bici controller for the address.
     */
    IRemoteBiciController getBikeDevice(String address) throws RemoteException;
    /**
     * Carries a serialized device, which the device process deserializes and saves to its device
     * manager.
     */
    void sendData(byte[] data) throws RemoteException;
    /**
     * The device process passes the type to its manager's removeType.
     */
    void setState(int type) throws RemoteException;
    /**
     * The device process passes the address to its manager's removeDevice.
     */
    void connect(String address) throws RemoteException;
    /**
     * True when the device process has a connected device of the type; false if its manager is
     * released.
     */
    boolean isSupported(int type) throws RemoteException;
    /**
     * True when the device at the address is connected in the device process.
     */
    boolean isPaired(String address) throws RemoteException;
    /**
     * The device process ignores the listener and clears its whole device manager.
     */
    void unregisterCallback(RemoteConnectionStateListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteDeviceService {

        /**
         * This is the interface token. The proxy writes it first in every call, enforceInterface
         * checks it, and attachInterface keys the local lookup with it.
         */
        private static final String DESCRIPTOR = "im.xingzhe.lib.devices.remote.IRemoteDeviceService";
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION. Stub and Proxy share these
         * constants, so both processes must use the same numbering or calls land on the wrong
         * method.
         */
        static final int TRANSACTION_getBleDevice = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getBleConnection = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getSprintDevice = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getBikeDevice = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_sendData = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setState = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_connect = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_isSupported = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_isPaired = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in the same
            // process returns it.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. In the serving process the local stub is returned and calls
         * skip parceling; otherwise a Proxy forwards each call over the binder.
         */
        public static IRemoteDeviceService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof IRemoteDeviceService) ? (IRemoteDeviceService) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without reading arguments.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getBleDevice: {
                    // Throws SecurityException when the caller's token differs from DESCRIPTOR,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    RemoteXingZheX1Controller result = this.getBleDevice(data.readString());
                    // The no-exception header comes before the result because the proxy's
                    // readException consumes it first.
                    reply.writeNoException();
                    // A null controller is sent as a null binder rather than dereferenced.
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getBleConnection: {
                    data.enforceInterface(DESCRIPTOR);
                    IRemoteHeartRateBelt result = this.getBleConnection(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getSprintDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    ISprintController result = this.getSprintDevice(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getBikeDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    IRemoteBiciController result = this.getBikeDevice(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_sendData: {
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray mirrors the proxy's writeByteArray, so a null array arrives
                    // as null.
                    this.sendData(data.createByteArray());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setState: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setState(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_connect: {
                    data.enforceInterface(DESCRIPTOR);
                    this.connect(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isSupported: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isSupported(data.readInt());
                    reply.writeNoException();
                    // Booleans travel as int 1 or 0, and the proxy reads any non-zero value as
                    // true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isPaired: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isPaired(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // Rebuilds the listener object from the binder the proxy wrote.
                    this.unregisterCallback(RemoteConnectionStateListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder, which handles its built-in codes and returns false for
            // the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The client side used across processes. Each method writes the token and arguments, makes
         * a blocking transact and reads the reply in the order onTransact wrote it.
         */
        private static class Proxy implements IRemoteDeviceService {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so this proxy's asBinder points at the service object
                // in the other process.
                return remote;
            }

            @Override
            public RemoteXingZheX1Controller getBleDevice(String address) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // throws RemoteException.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(address);
                    // Flags 0 makes a two-way call: the thread waits for onTransact to finish and
                    // fill the reply.
                    remote.transact(TRANSACTION_getBleDevice, data, reply, 0);
                    // Rethrows an exception the service side wrote into the reply. After
                    // writeNoException it just reads the header and returns.
                    reply.readException();
                    // Turns the returned binder back into a controller through that interface's
                    // Stub.asInterface.
                    return RemoteXingZheX1Controller.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            @Override
            public IRemoteHeartRateBelt getBleConnection(String address) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(address);
                    remote.transact(TRANSACTION_getBleConnection, data, reply, 0);
                    reply.readException();
                    return IRemoteHeartRateBelt.RemoteBeltStub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            @Override
            public ISprintController getSprintDevice(String address) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(address);
                    remote.transact(TRANSACTION_getSprintDevice, data, reply, 0);
                    reply.readException();
                    return ISprintController.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            @Override
            public IRemoteBiciController getBikeDevice(String address) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(address);
                    remote.transact(TRANSACTION_getBikeDevice, data, reply, 0);
                    reply.readException();
                    return IRemoteBiciController.BiciControllerStub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            @Override
            public void sendData(byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The array is written length-prefixed; a null array is written as -1 and read
                    // back as null.
                    data.writeByteArray(bytes);
                    remote.transact(TRANSACTION_sendData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            @Override
            public void setState(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    remote.transact(TRANSACTION_setState, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            @Override
            public void connect(String address) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(address);
                    remote.transact(TRANSACTION_connect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            @Override
            public boolean isSupported(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    remote.transact(TRANSACTION_isSupported, data, reply, 0);
                    reply.readException();
                    // Reads the int written as 1 or 0 after the exception header.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            @Override
            public boolean isPaired(String address) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(address);
                    remote.transact(TRANSACTION_isPaired, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            @Override
            public void unregisterCallback(RemoteConnectionStateListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the listener's binder crosses the process, and the service side
                    // rebuilds it with RemoteConnectionStateListener.Stub.asInterface.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
