package com.daltedex.lamech.push.core;

import android.content.Context;
import android.os.AsyncTask;

import com.daltedex.lamech.push.network.PushServer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the application context of the lamech SDK and its background executor.
 */
public class LamechPush {

    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private static final LamechPush INSTANCE = new LamechPush();

    private volatile Context context;

    public static LamechPush getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Asks the push server to refresh this client.
     */
    static class RefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            PushServer.request("refresh");
            return null;
        }
    }
}
