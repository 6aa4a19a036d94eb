/*
 * Binder plumbing for the navigation callback. Stub.asInterface hands a caller either the local
 * Stub or a Proxy. The Proxy writes the interface token and arguments into a Parcel and sends it
 * with a transaction code; Stub.onTransact checks the token, reads the arguments in the same order
 * and calls the matching method. A step travels as a presence int followed by the parcelled
 * RouteStep. Both sides must agree on DESCRIPTOR, the codes and the argument order.
 */
package im.xingzhe.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import im.xingzhe.nav.json.RouteStep;

/**
 * 导航服务回调IPC通信
 */
public interface NavigationServiceCallback extends IInterface {

    void onStart() throws RemoteException;
    void onStop() throws RemoteException;
    void onStatusChanged(int status) throws RemoteException;
    void onPrompt(int event, String eventDesc, double remains) throws RemoteException;
    void onStepEnter(RouteStep currentStep) throws RemoteException;
    void onStepLeave(RouteStep previousStep) throws RemoteException;

    public abstract class Stub extends Binder implements NavigationServiceCallback {

        private static final String DESCRIPTOR = "im.xingzhe.service.INavigationServiceCallback";

        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION, which the range check in
         * onTransact relies on.
         */
        static final int TRANSACTION_onStart = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onStop = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onStatusChanged = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onPrompt = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onStepEnter = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onStepLeave = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process queryLocalInterface returns the Stub itself, so calls are direct
         * method calls; otherwise a Proxy sends them through the binder. A null binder gives null.
         */
        public static NavigationServiceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof NavigationServiceCallback) {
                return (NavigationServiceCallback) iInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static RouteStep readStep(Parcel data) {
            // Reads the int that Proxy.withStep writes: 0 means a null step, and any other value
            // means the step's fields follow.
            return data.readInt() != 0 ? RouteStep.CREATOR.createFromParcel(data) : null;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range go to Binder, which handles the platform's own
            // transactions.
            if (code < TRANSACTION_onStart || code > TRANSACTION_onStepLeave) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token does not match DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onStart:
                    onStart();
                    break;
                case TRANSACTION_onStop:
                    onStop();
                    break;
                case TRANSACTION_onStatusChanged:
                    onStatusChanged(data.readInt());
                    break;
                case TRANSACTION_onPrompt:
                    // Read in the order Proxy.onPrompt writes them: int, string, double.
                    int event = data.readInt();
                    String desc = data.readString();
                    onPrompt(event, desc, data.readDouble());
                    break;
                case TRANSACTION_onStepEnter:
                    onStepEnter(readStep(data));
                    break;
                case TRANSACTION_onStepLeave:
                    onStepLeave(readStep(data));
                    break;
            }
            // The methods return nothing, so the reply holds only the no-exception header that
            // Proxy.call reads.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements NavigationServiceCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 makes the call synchronous, so the caller blocks until the other
                    // side's onTransact returns. readException rethrows any exception the other
                    // side wrote into the reply.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled here, so a Parcel passed to call must not be used
                    // afterwards.
                    reply.recycle();
                    data.recycle();
                }
            }

            private Parcel obtain() {
                Parcel data = Parcel.obtain();
                // Every request starts with the token that Stub's enforceInterface checks.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private Parcel withStep(RouteStep step) {
                Parcel data = obtain();
                // Mirrors readStep: 1 followed by the step, or 0 alone for null.
                if (step != null) {
                    data.writeInt(1);
                    step.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                return data;
            }

            @Override
            public void onStart() throws RemoteException {
                call(TRANSACTION_onStart, obtain());
            }

            @Override
            public void onStop() throws RemoteException {
                call(TRANSACTION_onStop, obtain());
            }

            @Override
            public void onStatusChanged(int status) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(status);
                call(TRANSACTION_onStatusChanged, data);
            }

            @Override
            public void onPrompt(int event, String eventDesc, double remains) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(event);
                data.writeString(eventDesc);
                data.writeDouble(remains);
                call(TRANSACTION_onPrompt, data);
            }

            @Override
            public void onStepEnter(RouteStep currentStep) throws RemoteException {
                call(TRANSACTION_onStepEnter, withStep(currentStep));
            }

            @Override
            public void onStepLeave(RouteStep previousStep) throws RemoteException {
                call(TRANSACTION_onStepLeave, withStep(previousStep));
            }
        }
    }
}
