/*
 * Holds one process-wide list of listeners and relays each onForeground or onBackground call to
 * all of them, in the order they were added.
 */
package com.galrerix.daltedex.monitorcompat2.backgroundmonitor;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered listeners when the app as a whole goes to the foreground or background.
 */
public class AppStateMonitor {
    private static final AppStateMonitor INSTANCE = new AppStateMonitor();
    /**
     * The list is copy-on-write, so a listener added during a relay is not reached by that relay
     * and causes no ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void onForeground();

        void onBackground();
    }

    public static AppStateMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing checks for duplicates, so a listener added twice hears each event twice.
     */
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void onForeground() {
        for (Listener listener : listeners) {
            listener.onForeground();
        }
    }

    public void onBackground() {
        for (Listener listener : listeners) {
            listener.onBackground();
        }
    }
}
