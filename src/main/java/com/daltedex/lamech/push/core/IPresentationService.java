/*
 * Declares the calls a client makes on PresentationService. asInterface returns only the
 * in-process stub found through queryLocalInterface, and that lookup gives null for a binder from
 * another process. Calls through this interface are therefore plain Java calls within the process,
 * and no transaction crosses a process boundary.
 */
package com.daltedex.lamech.push.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.daltedex.lamech.push.model.LamechEvent;

import java.util.List;

/**
 * Binder interface of PresentationService.
 */
public interface IPresentationService extends IInterface {

    void updatePresentationData(PresentationData newData) throws RemoteException;

    void initPresentation() throws RemoteException;

    void resetPresentation() throws RemoteException;

    void tryUpdatePresentationData() throws RemoteException;

    List<LamechEvent> getEvents() throws RemoteException;

    void onShown(String id, PresentationCallback callback) throws RemoteException;

    void onClicked(String id) throws RemoteException;

    void onClosed(String id) throws RemoteException;

    void onCleaned(String id) throws RemoteException;

    void onForbidden(String id, String targetVersionStrPrefix) throws RemoteException;

    void onSwitchToBackground() throws RemoteException;

    void onSwitchToForeground() throws RemoteException;

    void processThirdPartyData(String jsonArraySource) throws RemoteException;

    abstract class Stub extends Binder implements IPresentationService {

        private static final String DESCRIPTOR = "com.daltedex.lamech.push.core.IPresentationService";

        public Stub() {
            // Registering this stub under DESCRIPTOR is what allows queryLocalInterface on this
            // binder to find it and return it.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service runs in its clients' process, so a client gets the service's own stub.
         */
        public static IPresentationService asInterface(IBinder binder) {
            // A null binder gives null. A binder with no local interface registered under
            // DESCRIPTOR, such as a proxy to another process, also gives null and is not wrapped
            // in a proxy.
            return binder == null ? null : (IPresentationService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
