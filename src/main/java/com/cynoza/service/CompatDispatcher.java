/*
 * Operations for starting, feeding intents to, stopping and connecting to services. DefaultCompat
 * and Api26Compat implement them per API level, and CompatServiceManager forwards each call to
 * whichever one it chose at construction.
 */
package com.cynoza.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

public interface CompatDispatcher {
    void startCompatService(@NonNull Context context,
                            @NonNull Class<? extends CompatService> service);
    void sendIntentToCompatService(@NonNull Context context,
                                   @NonNull Class<? extends CompatService> service,
                                   @NonNull Intent intent);
    void stopCompatService(@NonNull Context context,
                           @NonNull Class<? extends CompatService> service);
    void connectToService(@NonNull Context context, @NonNull Intent service);
    void startForegroundCompat(@NonNull Context context, @NonNull Intent service);
}
