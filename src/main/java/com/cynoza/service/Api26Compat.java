/*
 * Dispatches work to CompatService instances on Android O and later by binding to them rather than
 * starting them, keeping one ServiceBinding per ComponentName in a concurrent map.
 * sendIntentToCompatService delivers an Intent straight through the bound AidlCompatService when a
 * connected binding exists. Otherwise startOrBindCompatService queues the Intent on the binding
 * and calls bindService, and handleServiceConnected drains the queue once the connection arrives.
 * stopCompatService removes and unbinds the binding before stopping the service. A disconnect
 * keeps the map entry but clears its service reference, so the next delivery binds again.
 */
package com.cynoza.service;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

@TargetApi(Build.VERSION_CODES.O)
public class Api26Compat extends BaseCompat {
    private static final String TAG = "vz-Api26Compat";
    /**
     * Keyed by the service's ComponentName; an entry can hold a null service while a bind is
     * pending or after a disconnect.
     */
    private ConcurrentHashMap<ComponentName, ServiceBinding> connections = new ConcurrentHashMap<>();
    /**
     * Its callbacks are ignored; connectToService only needs the binding itself, which with
     * BIND_AUTO_CREATE creates the service and keeps it running while bound.
     */
    private ServiceConnection emptyConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void startCompatService(@NonNull Context context, @NonNull Class<? extends CompatService> service) {
        startOrBindCompatService(context, service, null);
    }

    @Override
    public void sendIntentToCompatService(@NonNull Context context,
                                          @NonNull Class<? extends CompatService> service,
                                          @NonNull Intent intent) {
        Context appContext = context.getApplicationContext();
        ComponentName component = intent.getComponent();
        // Only intents whose explicit component names the given service class are delivered; an
        // implicit intent, or one aimed at another class, is logged and dropped.
        if (component != null
                && service.getName().equals(component.getClassName())) {
            deliverIntent(appContext, service, intent);
        } else {
            CompatServiceManager.log(TAG, "sendIntentToCompatService failed: "
                    + component + ", " + service);
        }
    }

    /**
     * Synchronized together with handleServiceConnected, so a binding cannot be created or have an
     * intent queued while its pending queue is being drained.
     */
    private synchronized void startOrBindCompatService(@NonNull Context context,
                                                       @NonNull Class<? extends CompatService> service,
                                                       @Nullable Intent intent) {
        Context appContext = context.getApplicationContext();
        ComponentName name = new ComponentName(appContext, service);
        ServiceBinding remote = getRemote(name);
        // A connected binding already exists, so the intent, if any, goes straight over Binder and
        // no new bind is made.
        if (remote != null && remote.getService() != null) {
            CompatServiceManager.log(TAG, "startCompatService failed Service has started");
            if (intent != null) {
                try {
                    remote.getService().sendIntent(intent);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            CompatServiceManager.log(TAG, "startCompatService to bind service");
            if (remote == null) {
                remote = new ServiceBinding();
                putRemote(name, remote);
            }
            // With no intent to deliver, an explicit intent for the component is built just for
            // binding. A real intent is queued and also used as the bind intent, so it reaches the
            // service through the drained queue rather than through the bind.
            if (intent == null) {
                intent = new Intent();
                intent.setComponent(name);
            } else {
                remote.enqueue(intent);
            }
            appContext.bindService(intent, remote, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void stopCompatService(
            @NonNull Context context,
            @NonNull Class<? extends CompatService> service) {
        Context appContext = context.getApplicationContext();
        ComponentName name = new ComponentName(appContext, service);
        // Removing and unbinding first drops the map entry, so a later start creates a fresh
        // ServiceBinding instead of reusing one no longer registered with the system.
        removeRemote(appContext, name);
        super.stopCompatService(appContext, service);
        CompatServiceManager.log(TAG, "stopCompatService");
    }

    @Override
    public void connectToService(@NonNull Context context, @NonNull Intent service) {
        context.bindService(service, emptyConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void startForegroundCompat(@NonNull Context context, @NonNull Intent service) {
        context.startForegroundService(service);
    }

    /**
     * Puts the binding back into the map, which restores it if stopCompatService removed it before
     * the connection arrived. It then sends the queued intents in the order they were enqueued,
     * logging and dropping any intent whose send throws RemoteException.
     */
    private synchronized void handleServiceConnected(ComponentName name, ServiceBinding remote) {
        CompatServiceManager.log(TAG, "serviceConnection.onServiceConnected.begin");
        putRemote(name, remote);
        AidlCompatService remoteService = remote.getService();
        ConcurrentLinkedQueue<Intent> pendingIntents = remote.getPendingIntents();
        Intent intent;
        // Flush the intents queued while the binding was not yet connected.
        while ((intent = pendingIntents.poll()) != null) {
            try {
                remoteService.sendIntent(intent);
            } catch (RemoteException e) {
                e.printStackTrace();
                CompatServiceManager.logError(TAG, "error lost intent " + intent);
            }
        }
        CompatServiceManager.log(TAG, "serviceConnection.onServiceConnected.end");
    }

    private void handleServiceDisconnected(ComponentName name) {
        CompatServiceManager.log(TAG, "serviceConnection.onServiceDisconnected");
        clearRemote(name);
    }

    private void deliverIntent(@NonNull Context context,
                               @NonNull Class<? extends CompatService> service,
                               @NonNull Intent intent) {
        ServiceBinding remote = getRemote(intent.getComponent());
        if (remote != null && remote.getService() != null) {
            AidlCompatService remoteService = remote.getService();
            try {
                remoteService.sendIntent(intent);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            // There is no connected binding yet, so the intent is queued and a bind is requested;
            // the intent is delivered once onServiceConnected fires.
            startOrBindCompatService(context, service, intent);
        }
    }

    private void putRemote(ComponentName cn, ServiceBinding remote) {
        if (cn == null) {
            CompatServiceManager.logError(TAG, "error putRemote name is null");
        } else {
            connections.put(cn, remote);
        }
    }

    private ServiceBinding removeRemote(@NonNull Context context, ComponentName cn) {
        if (cn == null) {
            return null;
        }
        // Unbinding errors, such as a connection the system no longer knows, are printed and
        // swallowed so the stop still goes ahead.
        ServiceBinding remote = connections.remove(cn);
        if (remote != null) {
            try {
                context.unbindService(remote);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return remote;
    }

    /**
     * Keeps the map entry and its pending queue and clears only the service reference, so later
     * deliveries fall back to queueing and rebinding.
     */
    private void clearRemote(ComponentName cn) {
        ServiceBinding remote = getRemote(cn);
        if (remote != null) {
            remote.setService(null);
        }
    }

    private ServiceBinding getRemote(ComponentName cn) {
        return cn == null ? null : connections.get(cn);
    }

    private AidlCompatService getRemoteService(ComponentName cn) {
        if (cn == null) {
            return null;
        }
        ServiceBinding remote = connections.get(cn);
        return remote != null ? remote.getService() : null;
    }

    /**
     * One per bound component; it is both the ServiceConnection passed to bindService and the
     * holder of intents waiting for the connection.
     */
    class ServiceBinding implements ServiceConnection {
        AidlCompatService service;
        private int state = 0;
        private final ConcurrentLinkedQueue<Intent> pendingIntents =
                new ConcurrentLinkedQueue<>();
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            service = AidlCompatService.AidlCompatServiceStub
                    .asInterface(serviceBinder);
            handleServiceConnected(name, this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            handleServiceDisconnected(name);
        }

        /**
         * A dead binding is handled the same as a disconnect, so the next delivery binds again.
         */
        @Override
        public void onBindingDied(ComponentName name) {
            service = null;
            handleServiceDisconnected(name);
        }

        AidlCompatService getService() {
            return service;
        }

        void setService(AidlCompatService service) {
            this.service = service;
        }

        int getState() {
            return state;
        }

        void setState(int state) {
            this.state = state;
        }

        void enqueue(Intent intent) {
            pendingIntents.add(intent);
        }

        public ConcurrentLinkedQueue<Intent> getPendingIntents() {
            return pendingIntents;
        }
    }
}
