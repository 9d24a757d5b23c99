/*
 * Defines a one-method Binder interface for handing an Intent to a service, with a hand-written
 * stub and proxy in the style AIDL generates. A service side subclasses the stub and implements
 * sendIntent, and a client turns the IBinder it receives into an AidlCompatService with
 * asInterface. The proxy writes the descriptor token, a presence flag and the Intent into a Parcel
 * and transacts. The stub's onTransact checks the token, rebuilds the Intent and calls sendIntent.
 * Both sides must agree on DESCRIPTOR and the transaction code.
 */
package com.cynoza.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AidlCompatService extends IInterface {
    void sendIntent(Intent intent) throws RemoteException;

    abstract class AidlCompatServiceStub extends Binder implements AidlCompatService {
        private static final String DESCRIPTOR = "com.cynoza.service.IAidlCompatService";

        /**
         * The only custom transaction code; the proxy and the stub both use it, so it must match
         * on both ends.
         */
        static final int TRANSACTION_sendIntent = IBinder.FIRST_CALL_TRANSACTION;

        public AidlCompatServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static AidlCompatService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // When the binder lives in the same process, queryLocalInterface returns the stub
            // itself, so calls go straight to it without parceling; otherwise a proxy wraps the
            // remote binder.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof AidlCompatService) {
                return ((AidlCompatService) iInterface);
            } else {
                return new AidlCompatServiceProxy(binder);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_sendIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int of 0 means the caller passed a null Intent, matching how the
                    // proxy writes it.
                    Intent intent = data.readInt() != 0
                            ? Intent.CREATOR.createFromParcel(data) : null;
                    sendIntent(intent);
                    reply.writeNoException();
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class AidlCompatServiceProxy implements AidlCompatService {
            private IBinder remote;

            AidlCompatServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void sendIntent(Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(AidlCompatServiceStub.TRANSACTION_sendIntent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
