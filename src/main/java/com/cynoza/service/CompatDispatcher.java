package com.cynoza.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.ae;

/**
 * Service operations with one implementation per platform level. CompatServiceManager picks
 * Api26Compat or DefaultCompat.
 */
public interface CompatDispatcher {
    void startCompatService(@ae Context context,
                            @ae Class<? extends CompatService> service);
    void sendIntentToCompatService(@ae Context context,
                                   @ae Class<? extends CompatService> service,
                                   @ae Intent intent);
    void stopCompatService(@ae Context context,
                           @ae Class<? extends CompatService> service);
    void connectToService(@ae Context context, @ae Intent service);
    void startForegroundCompat(@ae Context context, @ae Intent service);
}
