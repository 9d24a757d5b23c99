/*
 * Dispatcher for releases before Android O: every operation, connect and foreground start
 * included, becomes a plain startService call, and the intent's explicit component decides which
 * service receives it.
 */
package com.cynoza.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

public class DefaultCompat extends BaseCompat {
    private static final String TAG = "vz-DefaultCompat";

    @Override
    public void startCompatService(
            @NonNull Context context,
            @NonNull Class<? extends CompatService> service) {
        startServiceSafely(context, new Intent(context, service));
    }

    @Override
    public void sendIntentToCompatService(@NonNull Context context,
                                          @NonNull Class<? extends CompatService> service,
                                          @NonNull Intent intent) {
        ComponentName component = intent.getComponent();
        // Same check as Api26Compat: the intent must explicitly name this service class, or it is
        // logged and not sent.
        if (component != null
                && service.getName().equals(component.getClassName())) {
            startServiceSafely(context, intent);
        } else {
            Log.i(TAG, "sendIntentToCompatService failed: "
                    + component + ", " + service);
        }
    }

    @Override
    public void connectToService(@NonNull Context context, @NonNull Intent service) {
        startServiceSafely(context, service);
    }

    @Override
    public void startForegroundCompat(@NonNull Context context, @NonNull Intent service) {
        startServiceSafely(context, service);
    }

    /**
     * startService can throw SecurityException when the caller may not start the service, and
     * IllegalStateException when the app may not start it in its current state. Both are printed
     * and swallowed, so these two never reach callers.
     */
    private void startServiceSafely(@NonNull Context context, @NonNull Intent service) {
        try {
            context.startService(service);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
