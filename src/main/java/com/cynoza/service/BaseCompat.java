package com.cynoza.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.ae;

/**
 * Shared stop path: an explicit component intent to stopService. Subclasses decide how to start
 * and deliver.
 */
public abstract class BaseCompat implements CompatDispatcher {
    @Override
    public void stopCompatService(@ae Context context, @ae Class<? extends CompatService> service) {
        context.stopService(new Intent(context, service));
    }
}
