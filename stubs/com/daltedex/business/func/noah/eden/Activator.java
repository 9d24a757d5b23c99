/*
 * One shared instance, whatever the context given, keeps the listeners that onToken calls in the
 * order they registered.
 */
package com.daltedex.business.func.noah.eden;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's activation: tells its listeners each new token.
 */
public class Activator {
    private static final Activator INSTANCE = new Activator();
    private final List<OnTokenAvailable> mListeners = new CopyOnWriteArrayList<>();

    public interface OnTokenAvailable {
        void onTokenAvailable(String token);
    }

    public static Activator getInstance(Context context) {
        return INSTANCE;
    }

    public void registerActivateListener(OnTokenAvailable listener) {
        mListeners.add(listener);
    }

    public void unregisterActivateListener(OnTokenAvailable listener) {
        mListeners.remove(listener);
    }

    void onToken(String token) {
        for (OnTokenAvailable listener : mListeners) {
            listener.onTokenAvailable(token);
        }
    }
}
