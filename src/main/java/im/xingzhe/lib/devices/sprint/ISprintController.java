/*
 * Defines a Binder contract for controlling a sprint device from another process and implements
 * both ends of it. Callers get an ISprintController through Stub.asInterface: in the same process
 * this is the Stub object itself, otherwise a Proxy that packs each call into a Parcel tagged with
 * a transaction code and sends it through IBinder.transact. On the serving side Stub.onTransact
 * checks the interface token, reads the arguments in the order the Proxy wrote them, calls the
 * abstract method a subclass supplies, and writes a no-exception header followed by any result.
 * Proxy and Stub share DESCRIPTOR and the TRANSACTION_ constants, so both processes must be built
 * from the same definitions and must agree on the order of every value they write and read.
 */
package im.xingzhe.lib.devices.sprint;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because, through a Proxy, each call crosses a process
 * boundary and can fail in transit; listeners for events are passed as RemoteSprintListener
 * objects.
 */
public interface ISprintController extends IInterface {

    /**
     * The listener travels as its binder, so the serving side receives something that calls back
     * into this process, not the object itself.
     */
    void registerCallback(RemoteSprintListener sprintListener) throws RemoteException;

    void unregisterCallback(RemoteSprintListener sprintListener) throws RemoteException;

    void start() throws RemoteException;

    void configure(String command) throws RemoteException;

    void release() throws RemoteException;

    void sendCommand(String command) throws RemoteException;

    void delete(String name) throws RemoteException;

    void stop() throws RemoteException;

    String getInfo() throws RemoteException;

    void reset() throws RemoteException;

    boolean isConnected() throws RemoteException;

    /**
     * The state is passed through as a plain int; its meaning is set by whatever the serving side
     * returns.
     */
    int getState() throws RemoteException;

    String getReport() throws RemoteException;

    /**
     * Packets travel as raw byte arrays, and the boolean results of sendPacket and checkPacket
     * come back as an int, 1 for true and 0 for false.
     */
    boolean sendPacket(byte[] packet) throws RemoteException;

    boolean checkPacket(byte[] packet) throws RemoteException;

    byte[] transformPacket(byte[] packet) throws RemoteException;

    void flush() throws RemoteException;



    /**
     * Base for the serving side: a subclass supplies the ISprintController methods, and this class
     * turns incoming transactions into calls on them.
     */
    public abstract static class Stub extends Binder implements ISprintController {

        /**
         * Token written at the start of every request and checked by enforceInterface; it is also
         * the key that attachInterface and queryLocalInterface use, so it must be identical in
         * every process that uses this interface.
         */
        private static final String DESCRIPTOR = "im.xingzhe.lib.devices.sprint.ISprintController";
        /**
         * Codes start at FIRST_CALL_TRANSACTION and follow their own order, not the order in which
         * the interface declares its methods; a Proxy and a Stub in different processes only
         * understand each other if these values match, so renumbering breaks callers built with
         * the old values.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_sendCommand = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_configure = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_delete = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_isConnected = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getInfo = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getReport = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_sendPacket = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_checkPacket = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_transformPacket = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_flush = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_release = IBinder.FIRST_CALL_TRANSACTION + 16;


        /**
         * attachInterface registers this object under DESCRIPTOR so that queryLocalInterface in
         * asInterface can hand it straight to callers in the same process, skipping all parceling.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local ISprintController when the binder belongs to
         * this process, and otherwise a new Proxy that forwards every call over the binder; a
         * fresh Proxy is created on each call for a remote binder.
         */
        public static ISprintController asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISprintController) {
                return (ISprintController) iin;
            }

            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // A request for the descriptor is answered directly, without checking a token,
                // since the caller may not yet know which interface it holds.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback:
                    // enforceInterface throws if the request does not begin with DESCRIPTOR, so a
                    // call meant for another interface never reaches registerCallback.
                    data.enforceInterface(DESCRIPTOR);
                    // The listener arrives as a binder and is turned back into a
                    // RemoteSprintListener before the call.
                    registerCallback(RemoteSprintListener.RemoteSprintListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(RemoteSprintListener.RemoteSprintListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_start:
                    data.enforceInterface(DESCRIPTOR);
                    start();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendCommand:
                    data.enforceInterface(DESCRIPTOR);
                    sendCommand(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_configure:
                    data.enforceInterface(DESCRIPTOR);
                    configure(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_delete:
                    data.enforceInterface(DESCRIPTOR);
                    delete(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stop:
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_reset:
                    data.enforceInterface(DESCRIPTOR);
                    reset();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isConnected:
                    data.enforceInterface(DESCRIPTOR);
                    boolean connected = isConnected();
                    // The header must come before the result because the Proxy calls readException
                    // before reading anything else; the boolean follows as 1 or 0.
                    reply.writeNoException();
                    reply.writeInt(connected? 1: 0);
                    return true;
                case TRANSACTION_getInfo:
                    data.enforceInterface(DESCRIPTOR);
                    String info = getInfo();
                    reply.writeNoException();
                    reply.writeString(info);
                    return true;
                case TRANSACTION_getState:
                    data.enforceInterface(DESCRIPTOR);
                    int state = getState();
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                case TRANSACTION_getReport:
                    data.enforceInterface(DESCRIPTOR);
                    String report = getReport();
                    reply.writeNoException();
                    reply.writeString(report);
                    return true;
                case TRANSACTION_sendPacket:
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray reads the length-prefixed array that the Proxy wrote with
                    // writeByteArray; an array sent as null arrives as null.
                    boolean success = sendPacket(data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(success? 1: 0);
                    return true;
                case TRANSACTION_checkPacket:
                    data.enforceInterface(DESCRIPTOR);
                    boolean check = checkPacket(data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(check? 1: 0);
                    return true;
                case TRANSACTION_transformPacket:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] pdata = transformPacket(data.createByteArray());
                    reply.writeNoException();
                    // A null result from transformPacket is written as a null array, which the
                    // Proxy reads back as null.
                    reply.writeByteArray(pdata);
                    return true;
                case TRANSACTION_flush:
                    data.enforceInterface(DESCRIPTOR);
                    flush();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_release:
                    data.enforceInterface(DESCRIPTOR);
                    release();
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side of the binder: each method fills a pooled Parcel with the token and
         * arguments, makes a blocking transact with its transaction code, checks the exception
         * header and then reads any result from the reply.
         */
        private static class Proxy implements ISprintController {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this object, so passing a Proxy on to
                // another process sends the original binder.
                return remote;
            }

            /**
             * Not part of ISprintController; it only reports the token this Proxy writes on every
             * call.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void registerCallback(RemoteSprintListener sprintListener) throws RemoteException {
                // Both parcels come from the Parcel pool and are recycled in the finally block, so
                // they go back to the pool even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder rather than failing on this side.
                    data.writeStrongBinder(sprintListener != null ? sprintListener.asBinder() : null);
                    // Flag 0 makes the call synchronous: transact blocks until the serving side
                    // has filled reply.
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    // readException throws if the reply carries an exception instead of the
                    // no-exception header written by onTransact, so results are only read after a
                    // successful call.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterCallback(RemoteSprintListener sprintListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(sprintListener!=null? sprintListener.asBinder(): null);
                    remote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void start() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_start, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void sendCommand(String command) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(command);
                    remote.transact(TRANSACTION_sendCommand, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The argument is sent as one string under TRANSACTION_configure, and onTransact reads
             * it back with readString.
             */
            public void configure(String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    remote.transact(TRANSACTION_configure, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void delete(String filename) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(filename);
                    remote.transact(TRANSACTION_delete, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_stop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_reset, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isConnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isConnected, data, reply, 0);
                    reply.readException();
                    // The serving side writes 1 or 0, and any nonzero value counts as true.
                    int rint = reply.readInt();
                    return rint != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getInfo, data, reply, 0);
                    reply.readException();
                    // Can be null, since the serving side may write a null string.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getState, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getReport() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getReport, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The packet goes as a length-prefixed byte array; the serving side answers with 1 or
             * 0.
             */
            public boolean sendPacket(byte[] packet) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(packet);
                    remote.transact(TRANSACTION_sendPacket, data, reply, 0);
                    reply.readException();
                    int rint = reply.readInt();
                    return rint != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean checkPacket(byte[] packet) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(packet);
                    remote.transact(TRANSACTION_checkPacket, data, reply, 0);
                    reply.readException();
                    int rint = reply.readInt();
                    return rint !=0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The reply array is read with createByteArray, so the caller gets a new array of the
             * returned bytes, or null when the serving side returned null.
             */
            public byte[] transformPacket(byte[] data0) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    byte[] rdata;
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(data0);
                    remote.transact(TRANSACTION_transformPacket, data, reply, 0);
                    reply.readException();
                    rdata = reply.createByteArray();
                    return rdata;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void flush() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_flush, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void release() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_release, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
