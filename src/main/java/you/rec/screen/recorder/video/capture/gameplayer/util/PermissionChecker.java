/*
 * Checks and requests the permission to draw over other apps, the notification permission and
 * named permissions. The check methods answer synchronously from platform APIs. The request
 * methods wrap PermissionDelegate's callback API in RxJava Observables that either emit one
 * Boolean and complete, or fail. Because Observable.create runs its body once per subscription,
 * the delegate request starts only when something subscribes, and it starts again for each new
 * subscriber.
 */
package you.rec.screen.recorder.video.capture.gameplayer.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.daltedex.business.func.permissionguide.ManufacturerUtil;
import com.daltedex.business.func.permissionguide.PermissionHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.lang.reflect.Method;

import you.rec.screen.recorder.video.capture.gameplayer.PermissionDelegate;

public class PermissionChecker
{
    public static boolean hasOverlayPermission(final Context context) {
        final Context applicationContext = context.getApplicationContext();
        // On a device whose lowercased manufacturer contains the checked name, and whose
        // helper-reported version equals the checked string, the answer is false without asking
        // the system.
        if (!ManufacturerUtil.getManufactory().toLowerCase().contains("smartisan") || !"3.".equals(PermissionHelper.SmartisanImpl.getVersion())) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Below API 23 there is no Settings.canDrawOverlays, so the app op is queried by
                // reflection on AppOpsManager.
                final AppOpsManager appOpsManager = (AppOpsManager)applicationContext.getSystemService(Context.APP_OPS_SERVICE);
                if (appOpsManager != null) {
                    try {
                        // op 24 is the system alert window op
                        final Method method = AppOpsManager.class.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                        // Outside an incoming IPC call, Binder.getCallingUid returns this
                        // process's own uid, so the app's own op is checked.
                        method.setAccessible(true);
                        // A mode of 0 is MODE_ALLOWED; any other mode gives false.
                        return (int)method.invoke(appOpsManager, 24, Binder.getCallingUid(), applicationContext.getPackageName()) == 0;
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        // If the reflective call fails for any reason, the permission is treated
                        // as granted.
                        return true;
                    }
                }
                return false;
            }
            return Settings.canDrawOverlays(applicationContext);
        }
        return false;
    }
    
    public static Observable<Boolean> requestOverlayPermission(final Context context) {
        // Each callback branch ends the stream, either with one item followed by onComplete or
        // with onError.
        return Observable.<Boolean>create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> observableEmitter) {
                PermissionDelegate.requestOverlay(context, new PermissionDelegate.PermissionCallback() {
                    @Override
                    public void onSuccess(final Object result) {
                        // A false result is passed on as onNext(false) and completes normally.
                        // Only a non-Boolean result or a delegate error ends this stream with an
                        // error.
                        if (result instanceof Boolean) {
                            observableEmitter.onNext((Boolean)result);
                            observableEmitter.onComplete();
                            return;
                        }
                        observableEmitter.onError(new ClassCastException("Obj can't cast Boolean"));
                    }
                    
                    @Override
                    public void onError(final Throwable t) {
                        observableEmitter.onError(t);
                    }
                });
            }
        });
    }
    
    /**
     * Unlike requestOverlayPermission, a false result is delivered as an error, so subscribers only ever
     * see true in onNext.
     */
    public static Observable<Boolean> requestNamedPermission(final Context context, final String permission) {
        return Observable.<Boolean>create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> observableEmitter) {
                PermissionDelegate.requestPermission(context, permission, new PermissionDelegate.PermissionCallback() {
                    @Override
                    public void onSuccess(final Object result) {
                        if (result instanceof Boolean) {
                            final Boolean granted = (Boolean)result;
                            if (granted) {
                                observableEmitter.onNext(granted);
                                observableEmitter.onComplete();
                                return;
                            }
                            // A denial becomes a plain Throwable, so subscribers can tell it apart
                            // from other errors only by its message.
                            observableEmitter.onError(new Throwable("No permissions"));
                        }
                        else {
                            observableEmitter.onError(new ClassCastException("Obj can't cast Boolean"));
                        }
                    }
                    
                    @Override
                    public void onError(final Throwable t) {
                        observableEmitter.onError(t);
                    }
                });
            }
        });
    }
    
    public static boolean areNotificationsEnabled(final Context context) {
        // A null context reports false rather than throwing.
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
    
    /**
     * Results are handled as in requestNamedPermission: true is emitted and the stream completes,
     * while false or a non-Boolean result becomes an error.
     */
    public static Observable<Boolean> requestNotificationPermission(final Context context) {
        return Observable.<Boolean>create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> observableEmitter) {
                PermissionDelegate.requestNotification(context, new PermissionDelegate.PermissionCallback() {
                    @Override
                    public void onSuccess(final Object result) {
                        if (result instanceof Boolean) {
                            final Boolean granted = (Boolean)result;
                            if (granted) {
                                observableEmitter.onNext(granted);
                                observableEmitter.onComplete();
                                return;
                            }
                            observableEmitter.onError(new Throwable("No permissions"));
                        }
                        else {
                            observableEmitter.onError(new ClassCastException("Obj can't cast Boolean"));
                        }
                    }
                    
                    @Override
                    public void onError(final Throwable t) {
                        observableEmitter.onError(t);
                    }
                });
            }
        });
    }
}
