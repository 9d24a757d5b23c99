/*
 * Shared base for both dispatchers: stopping a compat service is the same on every API level, a
 * plain stopService with an explicit intent.
 */
package com.cynoza.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

public abstract class BaseCompat implements CompatDispatcher {
    @Override
    public void stopCompatService(@NonNull Context context, @NonNull Class<? extends CompatService> service) {
        context.stopService(new Intent(context, service));
    }
}
