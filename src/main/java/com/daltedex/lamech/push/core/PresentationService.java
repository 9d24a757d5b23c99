/*
 * A bound service that exposes a presentation manager to other processes through the
 * IPresentationService binder. Every binder call except onSwitchToBackground forwards to the
 * PresentationManager singleton. When the service is created, it gives that manager the
 * application context, sets it up and registers with ServiceHelper; on Android O and later it also
 * enters the foreground. The service asks to be recreated after it is killed, and every bind gets
 * the same stub, so all clients share one manager state.
 */
package com.daltedex.lamech.push.core;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.daltedex.lamech.common.log.TLog;
import com.daltedex.lamech.push.client.OreoServiceHelper;
import com.daltedex.lamech.push.model.LamechEvent;

import java.util.List;

public class PresentationService extends Service {

    private static final String TAG = PresentationService.class.getSimpleName();
    /**
     * Remote calls on this stub run on binder threads, not the main thread, so the
     * PresentationManager methods reached from here can be called concurrently.
     */
    private final IPresentationService.Stub mBinder = new IPresentationService.Stub() {
        @Override
        public void updatePresentationData(PresentationData newData) throws RemoteException {
            PresentationManager.getInstance().updatePresentationData(newData);
        }

        @Override
        public void initPresentation() throws RemoteException {
            // Passes the application context, which lives for the whole process rather than for
            // this service.
            PresentationManager.getInstance().initPresentation(getApplicationContext());
        }

        @Override
        public void resetPresentation() throws RemoteException {
            PresentationManager.getInstance().resetPresentation();
        }

        @Override
        public void tryUpdatePresentationData() throws RemoteException {
            TLog.log(TAG, "tryUpdatePresentionData");
            PresentationManager.getInstance().tryUpdatePresentationData();
        }

        @Override
        public List<LamechEvent> getEvents() throws RemoteException {
            return PresentationManager.getInstance().getEvents();
        }

        @Override
        public void onShown(String id, PresentationCallback callback) throws RemoteException {
            TLog.log(TAG, "shown: pushId:" + id);
            // The callback comes from the calling process and is handed on unchanged.
            PresentationManager.getInstance().onShown(id, callback);
        }

        @Override
        public void onClicked(String id) throws RemoteException {
            TLog.log(TAG, "clicked: pushId:" + id);
            PresentationManager.getInstance().onClicked(id);
        }

        @Override
        public void onClosed(String id) throws RemoteException {
            TLog.log(TAG, "closed: pushId:" + id);
            PresentationManager.getInstance().onClosed(id);
        }

        @Override
        public void onCleaned(String id) throws RemoteException {
            TLog.log(TAG, "cleaned: pushId:" + id);
            PresentationManager.getInstance().onCleaned(id);
        }

        @Override
        public void onForbidden(String id, String targetVersionStrPrefix) throws RemoteException {
            TLog.log(TAG, "forbidden: pushId:" + id);
            PresentationManager.getInstance().onForbidden(id, targetVersionStrPrefix);
        }

        @Override
        public void onSwitchToBackground() throws RemoteException {
            // Only logs; going to the background starts no refresh, unlike onSwitchToForeground.
            TLog.log(TAG, "onSwitchToBackground");
        }

        @Override
        public void onSwitchToForeground() throws RemoteException {
            TLog.log(TAG, "onSwitchToForeground");
            // Returning to the foreground takes the same refresh path as
            // tryUpdatePresentationData.
            PresentationManager.getInstance().tryUpdatePresentationData();
        }

        @Override
        public void processThirdPartyData(String jsonArraySource) throws RemoteException {
            TLog.log(TAG, "processThirdPartyData: jsonArraySource:" + jsonArraySource);
            PresentationManager.getInstance().processThirdPartyData(jsonArraySource);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        TLog.log(TAG, "onCreate");

        // Runs before any client can bind, since onCreate finishes before onBind is called.
        PresentationManager.getInstance().init(getApplicationContext());
        PresentationManager.getInstance().setup();


        ServiceHelper.onServiceCreate(this, TAG);

        // On O and later, a service started from the background has to enter the foreground
        // promptly, so the helper is set up and startForeground is called here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            OreoServiceHelper.setUp(this);
            OreoServiceHelper.startForeground(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        TLog.log(TAG, "onStartCommand: intent:" + intent + ", flags:" + flags + ", startId:" + startId);

        // START_STICKY has the system recreate the service after it is killed, possibly with a
        // null intent, which is only logged here.
        return START_STICKY;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {

        // Every client receives this same stub.
        return mBinder;
    }
}
