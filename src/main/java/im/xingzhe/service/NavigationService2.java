/*
 * Defines the binder IPC contract for controlling navigation from another process: a client can
 * enable it, hand over a route, set voice prompt text and a refresh interval, stop it, query its
 * state and register callbacks. NavigationServiceStub is the server side: a service subclasses it,
 * and onTransact unpacks each incoming Parcel and dispatches it to the abstract methods.
 * asInterface gives callers the local object when the binder lives in the same process, or
 * otherwise a NavigationServiceProxy that packs each call into a Parcel and sends it with
 * transact. Both sides must agree on the descriptor string, the transaction codes and the order of
 * fields in each Parcel.
 */
package im.xingzhe.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import im.xingzhe.nav.json.Route;

/**
 * 导航服务IPC通信
 */
public interface NavigationService2 extends IInterface {

    void setEnabled(boolean isEnabled) throws RemoteException;
    void setVoicePrompt(String prompt) throws RemoteException;
    void setRoute(Route route) throws RemoteException;
    void setRefreshInterval(long duration) throws RemoteException;
    void stopNavigating() throws RemoteException;
    void registerListener(NavigationServiceCallback callback) throws RemoteException;
    void unregisterListener(NavigationServiceCallback callback) throws RemoteException;
    boolean isNavigating() throws RemoteException;

    /**
     * Server base class: as a Binder it receives transactions and routes them to the interface
     * methods that the subclass implements.
     */
    public abstract class NavigationServiceStub extends Binder implements NavigationService2 {

        /**
         * Interface token that the proxy writes first and the stub checks with enforceInterface,
         * which throws on a mismatch. Both sides must use this exact string, and it differs from
         * this interface's own class name.
         */
        private static final String DESCRIPTOR = "im.xingzhe.service.INavigationService";

        /**
         * Codes start at FIRST_CALL_TRANSACTION and run in the order isNavigating,
         * registerListener, unregisterListener, setRoute, setVoicePrompt, setRefreshInterval,
         * stopNavigating, setEnabled. Client and server must share this numbering, so reordering
         * or inserting an entry breaks a peer compiled with different numbers.
         */
        static final int TRANSACTION_isNavigating = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregisterListener = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setRoute = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setVoicePrompt = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setRefreshInterval = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_stopNavigating = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setEnabled = IBinder.FIRST_CALL_TRANSACTION + 7;

        public NavigationServiceStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can return it directly to same-process callers instead of wrapping it in a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A local object registered under DESCRIPTOR is returned
         * as is, so calls on it are plain method calls. Any other binder is wrapped in a proxy
         * that packs every call into a Parcel.
         */
        public static NavigationService2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check guards the cast in case some other interface was registered
            // under the same descriptor.
            if (iInterface != null && iInterface instanceof NavigationService2) {
                return (NavigationService2) iInterface;
            }
            return new NavigationServiceProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the system's query for the descriptor, so it is
                // answered with the token and no token check is made.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setEnabled:
                    // Each case checks the caller's token first, then reads arguments in exactly
                    // the order the proxy wrote them, then writes the no-exception header that the
                    // proxy's readException consumes.
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int, and any nonzero value means true, which
                    // matches the proxy's 1/0 encoding.
                    this.setEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setRoute:
                    data.enforceInterface(DESCRIPTOR);
                    Route route = null;
                    // A leading int says whether a Route follows. A 0 means the caller passed
                    // null, so setRoute receives null; otherwise the Route is rebuilt through its
                    // CREATOR from the bytes that follow.
                    if (data.readInt() != 0) {
                        route = Route.CREATOR.createFromParcel(data);
                    }
                    this.setRoute(route);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setVoicePrompt:
                    data.enforceInterface(DESCRIPTOR);
                    this.setVoicePrompt(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setRefreshInterval:
                    data.enforceInterface(DESCRIPTOR);
                    this.setRefreshInterval(data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopNavigating:
                    data.enforceInterface(DESCRIPTOR);
                    this.stopNavigating();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerListener:
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a raw binder and is turned back into a
                    // NavigationServiceCallback through its Stub.asInterface before the listener
                    // method is called.
                    this.registerListener(NavigationServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterListener:
                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterListener(NavigationServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isNavigating:
                    data.enforceInterface(DESCRIPTOR);
                    // The no-exception header must come before the result int because the proxy
                    // reads them in that order.
                    boolean result = isNavigating();
                    reply.writeNoException();
                    reply.writeInt(result?1:0);
                    return true;
            }
            // Unknown codes fall through to Binder's default handling, which also covers the
            // system's own transaction codes.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation that holds the remote binder and turns each method call into
         * one blocking transact.
         */
        private static class NavigationServiceProxy implements NavigationService2 {
            private IBinder remote;

            NavigationServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this object, so passing the proxy to another
                // process still refers to the real service.
                return remote;
            }

            public String getDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean isNavigating() throws RemoteException {
                // Every proxy method follows the same pattern: take data and reply parcels from
                // the pool, write the token and then the arguments, and transact with flags 0,
                // which makes a two-way call that waits for the reply. It then rethrows any
                // exception the server recorded, through readException, and recycles both parcels
                // in finally so they return to the pool even when transact or readException
                // throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(getDescriptor());
                    remote.transact(TRANSACTION_isNavigating, data, reply, 0);
                    reply.readException();
                    // Nonzero means navigating, mirroring the stub's 1/0 write.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void registerListener(NavigationServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getDescriptor());
                    // A null callback is sent as a null binder; otherwise its binder is sent so
                    // the service can call back into this process.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterListener(NavigationServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getDescriptor());
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setRoute(Route route) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getDescriptor());
                    // Writes 1 followed by the Route's parcel form, or only 0 for null, matching
                    // the flag that the stub reads before it uses CREATOR.
                    if (route != null) {
                        data.writeInt(1);
                        route.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_setRoute, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setVoicePrompt(String prompt) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getDescriptor());
                    data.writeString(prompt);
                    remote.transact(TRANSACTION_setVoicePrompt, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setRefreshInterval(long duration) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getDescriptor());
                    // The value is sent unchanged as a long; neither side makes a range check on
                    // it here.
                    data.writeLong(duration);
                    remote.transact(TRANSACTION_setRefreshInterval, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopNavigating() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getDescriptor());
                    remote.transact(TRANSACTION_stopNavigating, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setEnabled(boolean isEnabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getDescriptor());
                    // Encoded as 1 or 0; the stub treats any nonzero value as true.
                    data.writeInt(isEnabled ? 1 : 0);
                    remote.transact(TRANSACTION_setEnabled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
