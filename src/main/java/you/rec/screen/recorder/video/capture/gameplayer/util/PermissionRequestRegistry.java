/*
 * Pairs permission requests with their results. getRequestCode hands out a stable int for each
 * string key, and register stores a callback under that code. dispatchSuccess or dispatchError
 * later removes the callback and calls it once, while unregister drops a callback that should no
 * longer fire. A lock guards the callback table; the key-to-code table is a synchronized map.
 */
package you.rec.screen.recorder.video.capture.gameplayer.util;

import android.util.SparseArray;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import you.rec.screen.recorder.video.capture.gameplayer.PermissionDelegate;

public class PermissionRequestRegistry
{
    private final Lock lock;
    /**
     * SparseArray is not thread-safe, so every access to it goes through lock.
     */
    private final SparseArray<PermissionDelegate.PermissionCallback> callbacks;
    private final Map<String, Integer> requestCodes;
    
    private PermissionRequestRegistry() {
        this.requestCodes = Collections.synchronizedMap(new HashMap<String, Integer>());
        this.callbacks = new SparseArray<PermissionDelegate.PermissionCallback>();
        this.lock = new ReentrantLock();
    }
    
    public static PermissionRequestRegistry getInstance() {
        return SingletonHolder.instance;
    }
    
    public void register(final int requestCode, final PermissionDelegate.PermissionCallback permissionCallback) {
        // A null callback is ignored. A second register with the same code replaces the earlier
        // callback.
        if (permissionCallback != null) {
            try {
                this.lock.lock();
                this.callbacks.put(requestCode, permissionCallback);
            }
            finally {
                this.lock.unlock();
            }
        }
    }
    
    /**
     * type is not used. The same key always maps to the same code for the life of the process.
     */
    public int getRequestCode(final int type, final String key) {
        Integer value = this.requestCodes.get(key);
        if (value == null) {
            // Codes count up from the map size: the first new key gets 1, the second gets 2, and a
            // repeated key returns its stored code.
            value = this.requestCodes.size() + 1;
            this.requestCodes.put(key, value);
        }
        return value;
    }
    
    public boolean matchesRequestCode(final int requestCode, final String key) {
        final Integer value = this.requestCodes.get(key);
        // False for a key that has never been given a code.
        return value != null && requestCode == value;
    }
    
    public void unregister(final int requestCode) {
        try {
            this.lock.lock();
            this.callbacks.remove(requestCode);
        }
        finally {
            this.lock.unlock();
        }
    }
    
    public void dispatchSuccess(final int requestCode, final Object result) {
        // takeCallback removes the callback as it reads it, so a second dispatch for the same code
        // finds nothing and does nothing. The callback itself runs outside the lock.
        final PermissionDelegate.PermissionCallback callback = this.takeCallback(requestCode);
        if (callback != null) {
            callback.onSuccess(result);
        }
    }
    
    public void dispatchError(final int requestCode, final Throwable t) {
        final PermissionDelegate.PermissionCallback callback = this.takeCallback(requestCode);
        if (callback != null) {
            callback.onError(t);
        }
    }
    
    private PermissionDelegate.PermissionCallback takeCallback(final int requestCode) {
        try {
            this.lock.lock();
            final PermissionDelegate.PermissionCallback permissionCallback = this.callbacks.get(requestCode);
            this.callbacks.remove(requestCode);
            return permissionCallback;
        }
        finally {
            this.lock.unlock();
        }
    }
    
    private static final class SingletonHolder
    {
        private static final PermissionRequestRegistry instance;
        
        static {
            instance = new PermissionRequestRegistry();
        }
    }
}
