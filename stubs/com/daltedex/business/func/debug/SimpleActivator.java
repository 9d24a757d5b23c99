package com.daltedex.business.func.debug;

import android.content.Context;

import java.util.UUID;

import io.reactivex.Single;

/**
 * Stand-in for activation at the maker's server: no server is asked, the token is made here.
 */
public class SimpleActivator {
    private final String mServer;

    public SimpleActivator(String server) {
        mServer = server;
    }

    public Single<String> activate(Context context) {
        return Single.fromCallable(() -> mServer + ":" + UUID.randomUUID());
    }
}
