package com.cynoza.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * A service that CompatServiceManager starts and sends intents to. Before API 26 intents come by
 * startService; from 26 on they come over the bound AidlCompatService, and are handed to
 * onStartCommand on the main thread, so a subclass handles both paths in onStartCommand.
 */
public abstract class CompatService extends Service {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AidlCompatService.AidlCompatServiceStub binder =
            new AidlCompatService.AidlCompatServiceStub() {
                @Override
                public void sendIntent(final Intent intent) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onStartCommand(intent, 0, 0);
                        }
                    });
                }
            };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
