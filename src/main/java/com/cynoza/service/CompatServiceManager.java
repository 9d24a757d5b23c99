/*
 * Process-wide singleton that picks a CompatDispatcher once, Api26Compat when isApi26 reports true
 * and DefaultCompat otherwise, and forwards every CompatDispatcher call to it. Start, send and
 * stop are wrapped in ServiceTask objects and handed to the inherited execute. Connect and
 * foreground start call the delegate directly on the caller's thread. bindServiceCompat is a
 * separate helper that binds an arbitrary Service class with the caller's connection and flags.
 */
package com.cynoza.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.annotation.NonNull;

import com.cynoza.service.base.ServiceCompatBase;

public class CompatServiceManager extends ServiceCompatBase implements CompatDispatcher {
    private static final String TAG = "vz-ServiceCompatMgr";
    private static final CompatServiceManager INSTANCE = new CompatServiceManager();
    /**
     * Assigned once in the constructor; all dispatcher calls go through it.
     */
    protected CompatDispatcher delegate;

    public static CompatServiceManager getInstance() {
        return INSTANCE;
    }

    private CompatServiceManager() {
        if (ServiceCompatBase.isApi26()) {
            delegate = new Api26Compat();
            register("Api26Compat");
        } else {
            delegate = new DefaultCompat();
        }
    }

    @Override
    public void startCompatService(
            @NonNull final Context context,
            @NonNull final Class<? extends CompatService> service) {
        // The context, class and intent are captured as final locals, so the task makes the
        // delegate call with the arguments given here whenever it runs.
        execute(new ServiceTask() {
            @Override
            public void run() {
                super.run();
                delegate.startCompatService(context, service);
            }
        });
    }

    @Override
    public void sendIntentToCompatService(
            @NonNull final Context context,
            @NonNull final Class<? extends CompatService> service,
            @NonNull final Intent intent) {
        execute(new ServiceTask() {
            @Override
            public void run() {
                super.run();
                delegate.sendIntentToCompatService(context, service, intent);
            }
        });
    }

    @Override
    public void stopCompatService(
            @NonNull final Context context,
            @NonNull final Class<? extends CompatService> service) {
        execute(new ServiceTask() {
            @Override
            public void run() {
                super.run();
                delegate.stopCompatService(context, service);
            }
        });
    }

    @Override
    public void connectToService(@NonNull Context context, @NonNull Intent service) {
        delegate.connectToService(context, service);
    }

    @Override
    public void startForegroundCompat(@NonNull Context context, @NonNull Intent service) {
        delegate.startForegroundCompat(context, service);
    }

    public boolean bindServiceCompat(@NonNull Context context,
                                     Class<? extends Service> service,
                                     ServiceConnection conn, int flags) {
        // Returns bindService's result, which is false when the system could not find or bind the
        // service.
        return context.bindService(new Intent(context, service), conn, flags);
    }
}
