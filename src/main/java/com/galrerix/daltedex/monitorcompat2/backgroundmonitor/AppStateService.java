/*
 * Turns a stream of remote resume and pause calls into debounced foreground and background events
 * for AppStateMonitor and BackgroundStatMonitor. Callers reach it through the IAppState binder
 * that onBind returns. A pause only schedules a check on a dedicated handler thread, and a resume
 * that arrives before the check runs cancels it. The flags and the pending check are static, so
 * every instance and every binding share one state.
 */
package com.galrerix.daltedex.monitorcompat2.backgroundmonitor;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.galrerix.daltedex.monitorcompat2.IAppState;
import com.galrerix.daltedex.monitorcompat2.MonitorConfig;
import com.galrerix.daltedex.monitorcompat2.backgroundmonitor.utils.LogUtil;

public class AppStateService extends Service {
    private static String TAG = AppStateService.class.getSimpleName();
    /**
     * Backed by the "AppState" HandlerThread that the static block starts, so delayed checks run
     * on that thread and not on the main thread.
     */
    private static Handler sHandler;
    /**
     * Starts false, with paused true, so the first onResume counts as a switch from background and
     * fires onForeground.
     */
    private static boolean foreground = false;
    private static boolean paused = true;
    private static Runnable check;
    private IAppState.Stub mBinder = new IAppState.Stub() {
        @Override
        public synchronized void onResume() throws RemoteException {
            // 检测前后台切换起始点
            paused = false;
            // Captured before foreground is set, because afterwards it would always read true.
            boolean wasBackground = !foreground;

            foreground = true;

            // Cancels a pending background check. For example, a pause at 0 ms and a resume at 200
            // ms remove the check due at 500 ms, so no background event fires and the log says
            // still foreground.
            if (check != null) {
                sHandler.removeCallbacks(check);
            }
            if (wasBackground) {
                AppStateMonitor.getInstance().onForeground();
                BackgroundStatMonitor.getInstance().onForeground();
                if (MonitorConfig.getInstance().isLogEnabled()) {
                    LogUtil.d(TAG, "go foreground");
                }
            } else {
                if (MonitorConfig.getInstance().isLogEnabled()) {
                    LogUtil.d(TAG, "still foreground");
                }
            }
        }

        @Override
        public synchronized void onPause() throws RemoteException {
            // 检测前后台切换的结束点
            paused = true;

            // Dropping the earlier check leaves only the timer of the latest pause running.
            if (check != null) {
                sHandler.removeCallbacks(check);
            }

            // go background only if no resume arrives within 500 ms
            sHandler.postDelayed(check = new Runnable() {
                @Override
                public void run() {
                    // Locks mBinder, the same object that the synchronized onResume and onPause
                    // lock, so this check and a concurrent resume never interleave on the flags.
                    synchronized (mBinder) {
                        // Both flags must hold: paused false means a resume came after the post,
                        // and foreground false means background was already reported.
                        if (foreground && paused) {
                            foreground = false;
                            AppStateMonitor.getInstance().onBackground();
                            BackgroundStatMonitor.getInstance().onBackground();
                            if (MonitorConfig.getInstance().isLogEnabled()) {
                                LogUtil.d(TAG, "go background");
                            }
                        } else {
                            if (MonitorConfig.getInstance().isLogEnabled()) {
                                LogUtil.d(TAG, "paused still foreground");
                            }
                        }
                    }
                }
            }, 500);
        }
    };

    static {
        HandlerThread thread = new HandlerThread("AppState");
        thread.start();
        sHandler = new Handler(thread.getLooper());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

}
