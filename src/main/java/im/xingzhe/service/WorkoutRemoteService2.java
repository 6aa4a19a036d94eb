/*
 * Binder plumbing for the workout recording service. Stub.asInterface gives a caller the local
 * Stub or a Proxy; the Proxy turns each method into one transaction through its shared call
 * helper. Stub.onTransact checks the token, runs the method and writes the reply. Every reply
 * starts with the no-exception header. Boolean results follow as an int 1 or 0, points as a
 * presence int and then the parcelled DisplayPoint, and void calls add nothing. The only argument
 * ever sent is setElapsedTime's long.
 */
package im.xingzhe.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import im.xingzhe.calc.data.DisplayPoint;

/**
 * 运动记录服务IPC通信 (IWorkoutRemoteService)
 */
public interface WorkoutRemoteService2 extends IInterface {

    boolean isRecording() throws RemoteException;
    DisplayPoint getLastPoint() throws RemoteException;
    DisplayPoint getCurrentPoint() throws RemoteException;
    void setElapsedTime(long time) throws RemoteException;
    void start() throws RemoteException;
    void stop() throws RemoteException;
    boolean isPaused() throws RemoteException;
    void pause() throws RemoteException;
    void resume() throws RemoteException;

    public abstract class Stub extends Binder implements WorkoutRemoteService2 {

        private static final String DESCRIPTOR = "im.xingzhe.service.IWorkoutRemoteService";

        /**
         * Nine consecutive codes from FIRST_CALL_TRANSACTION; onTransact accepts exactly the range
         * from isRecording to resume.
         */
        static final int TRANSACTION_isRecording = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getLastPoint = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getCurrentPoint = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setElapsedTime = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_isPaused = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_resume = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from this process yields the Stub itself, so calls skip parceling; a remote one
         * gets a Proxy, and null gives null.
         */
        public static WorkoutRemoteService2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof WorkoutRemoteService2) {
                return (WorkoutRemoteService2) iInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static void writePoint(Parcel reply, DisplayPoint point) {
            // A leading int marks presence: 0 means a null point.
            if (point != null) {
                reply.writeInt(1);
                point.writeToParcel(reply, 0);
            } else {
                reply.writeInt(0);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the range fall to Binder, which serves the platform's own
            // transactions.
            if (code < TRANSACTION_isRecording || code > TRANSACTION_resume) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the request does not start with DESCRIPTOR, as
            // Proxy.call writes it.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_isRecording:
                    // Each result is computed before writeNoException, so the header comes before
                    // the value that Proxy.call reads after readException.
                    boolean recording = isRecording();
                    reply.writeNoException();
                    reply.writeInt(recording ? 1 : 0);
                    break;
                case TRANSACTION_getLastPoint:
                    DisplayPoint last = getLastPoint();
                    reply.writeNoException();
                    writePoint(reply, last);
                    break;
                case TRANSACTION_getCurrentPoint:
                    DisplayPoint current = getCurrentPoint();
                    reply.writeNoException();
                    writePoint(reply, current);
                    break;
                case TRANSACTION_setElapsedTime:
                    // Reads the long that Proxy.call writes when arg is not null.
                    setElapsedTime(data.readLong());
                    reply.writeNoException();
                    break;
                case TRANSACTION_start:
                    start();
                    reply.writeNoException();
                    break;
                case TRANSACTION_stop:
                    stop();
                    reply.writeNoException();
                    break;
                case TRANSACTION_isPaused:
                    boolean paused = isPaused();
                    reply.writeNoException();
                    reply.writeInt(paused ? 1 : 0);
                    break;
                case TRANSACTION_pause:
                    pause();
                    reply.writeNoException();
                    break;
                case TRANSACTION_resume:
                    resume();
                    reply.writeNoException();
                    break;
            }
            // Every code in range reports handled, including void calls whose reply holds only the
            // header.
            return true;
        }

        /**
         * Client side for a binder in another process: each call is a synchronous transaction.
         */
        private static class Proxy implements WorkoutRemoteService2 {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends one call. With point set, returns the parcelled point (or null); otherwise the
             * int result (1 for true), or 0 for void calls.
             */
            private Object call(int code, Long arg, boolean point) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only setElapsedTime passes an argument; null writes nothing after the token,
                    // which matches the Stub side reading no data for the other codes.
                    if (arg != null) {
                        data.writeLong(arg);
                    }
                    // Flags 0 makes the transaction synchronous; readException rethrows any
                    // exception that the service side wrote into the reply.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    if (point) {
                        // Reverses writePoint: a 0 flag gives null, otherwise the point is read
                        // from the rest of the reply.
                        return reply.readInt() != 0 ? DisplayPoint.CREATOR.createFromParcel(reply) : null;
                    }
                    // Void calls leave no int after the header, so fewer than 4 bytes remaining
                    // gives 0; for isRecording and isPaused the int is 1 or 0.
                    return reply.dataAvail() >= 4 ? reply.readInt() : 0;
                } finally {
                    // Both parcels are recycled even when the transaction throws; any point has
                    // been fully read before this.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isRecording() throws RemoteException {
                // The helper returns Object, which is an Integer for non-point calls; the cast
                // unboxes it, and any value other than 0 counts as true.
                return (Integer) call(TRANSACTION_isRecording, null, false) != 0;
            }

            @Override
            public DisplayPoint getLastPoint() throws RemoteException {
                return (DisplayPoint) call(TRANSACTION_getLastPoint, null, true);
            }

            @Override
            public DisplayPoint getCurrentPoint() throws RemoteException {
                return (DisplayPoint) call(TRANSACTION_getCurrentPoint, null, true);
            }

            @Override
            public void setElapsedTime(long time) throws RemoteException {
                // The long is boxed into the helper's Long argument, whose non-null value marks
                // that it must be written.
                call(TRANSACTION_setElapsedTime, time, false);
            }

            @Override
            public void start() throws RemoteException {
                call(TRANSACTION_start, null, false);
            }

            @Override
            public void stop() throws RemoteException {
                call(TRANSACTION_stop, null, false);
            }

            @Override
            public boolean isPaused() throws RemoteException {
                return (Integer) call(TRANSACTION_isPaused, null, false) != 0;
            }

            @Override
            public void pause() throws RemoteException {
                call(TRANSACTION_pause, null, false);
            }

            @Override
            public void resume() throws RemoteException {
                call(TRANSACTION_resume, null, false);
            }
        }
    }
}
