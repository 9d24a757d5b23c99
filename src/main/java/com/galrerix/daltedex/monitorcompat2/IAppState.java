/*
 * Defines a two-call Binder interface with a hand-written stub and proxy. A service extends Stub
 * and returns it as its binder. A client passes the IBinder it receives to asInterface and calls
 * onResume or onPause. Across processes, Proxy writes each call into a Parcel and sends it with
 * transact, and Stub.onTransact dispatches it to the service's method.
 */
package com.galrerix.daltedex.monitorcompat2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which each process tells AppStateService of its activities' resume and
 * pause.
 */
public interface IAppState extends IInterface {
    void onResume() throws RemoteException;

    void onPause() throws RemoteException;

    abstract class Stub extends Binder implements IAppState {
        /**
         * Both ends must use this same string: the proxy writes it as the token and the stub
         * checks it.
         */
        private static final String DESCRIPTOR = "com.galrerix.daltedex.monitorcompat2.IAppState";
        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION, and both ends must agree on these
         * numbers.
         */
        static final int TRANSACTION_onResume = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onPause = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IAppState asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the service's own process the stub itself is found and called directly, without
            // any Parcel.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IAppState) {
                return (IAppState) iInterface;
            }
            // Otherwise the binder is remote, so calls are marshalled through a proxy.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onResume:
                case TRANSACTION_onPause:
                    // Throws SecurityException before either method runs if the caller's token is
                    // not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    if (code == TRANSACTION_onResume) {
                        onResume();
                    } else {
                        onPause();
                    }
                    // Marks success, so the proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    // Answers the standard interface query with the descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAppState {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResume() throws RemoteException {
                call(TRANSACTION_onResume);
            }

            @Override
            public void onPause() throws RemoteException {
                call(TRANSACTION_onPause);
            }

            private void call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call synchronous: the caller blocks until the service's
                    // method returns.
                    remote.transact(code, data, reply, 0);
                    // Rethrows, in the caller, any exception that the service side wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
