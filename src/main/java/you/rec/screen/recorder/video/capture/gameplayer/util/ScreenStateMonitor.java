/*
 * Turns the system screen-on and screen-off broadcasts into calls on registered listeners. One
 * BroadcastReceiver is created with the single instance, and register attaches it to a context.
 * Its onReceive maps the two actions to true and false and calls every listener. Listeners can be
 * added before or after register, and unregister clears them all.
 */
package you.rec.screen.recorder.video.capture.gameplayer.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ScreenStateMonitor
{
    private BroadcastReceiver screenReceiver;
    private Context registeredContext;
    /**
     * A copy-on-write set ignores duplicate listeners and lets a listener remove itself during
     * dispatch without disturbing the loop.
     */
    private final Set<ScreenStateListener> listeners;
    
    private ScreenStateMonitor() {
        this.listeners = new CopyOnWriteArraySet<ScreenStateListener>();
        this.screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Any other action is ignored; TextUtils.equals also accepts a null action.
                if (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_ON)) {
                    ScreenStateMonitor.this.dispatchScreenState(true);
                }
                else if (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF)) {
                    ScreenStateMonitor.this.dispatchScreenState(false);
                }
            }
        };
    }
    
    public static ScreenStateMonitor getInstance() {
        return SingletonHolder.instance;
    }
    
    public void addListener(final ScreenStateListener listener) {
        this.listeners.add(listener);
    }
    
    public void removeListener(final ScreenStateListener listener) {
        this.listeners.remove(listener);
    }
    
    private void dispatchScreenState(final boolean screenOn) {
        for (final ScreenStateListener screenStateListener : this.listeners) {
            screenStateListener.onScreenStateChanged(screenOn);
        }
    }
    
    /**
     * Delivers on the main thread, since no handler is given. Registering again with the same
     * context does nothing.
     */
    public void register(@NonNull final Context context) {
        // Only the latest context is remembered. Registering with a different one attaches the
        // receiver again without detaching it from the earlier context.
        if (this.registeredContext == context) {
            return;
        }
        this.registeredContext = context;
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(this.screenReceiver, intentFilter);
    }
    
    /**
     * Unregisters the receiver if it is registered with this context. Listeners are also cleared,
     * so they must add themselves again after the next register.
     */
    public void unregister(@NonNull final Context context) {
        // A different context leaves the receiver attached to the remembered one.
        if (this.registeredContext == context) {
            this.registeredContext = null;
            context.unregisterReceiver(this.screenReceiver);
        }
        this.listeners.clear();
    }
    
    private static final class SingletonHolder
    {
        private static final ScreenStateMonitor instance;
        
        static {
            instance = new ScreenStateMonitor();
        }
    }
    
    public interface ScreenStateListener
    {
        void onScreenStateChanged(final boolean screenOn);
    }
}
