/*
 * Keeps a process-wide list of activities through weak references, so being listed does not stop
 * an activity from being collected. A lazily created singleton, built through a holder class,
 * gives every caller the same list, and finishAll or recreateAll act on each entry still alive.
 * The copy-on-write list lets these methods iterate while other calls add or remove entries.
 */
package you.rec.screen.recorder.video.capture.gameplayer.util;

import android.app.Activity;

import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityStack {

    /**
     * References cleared by the collector are skipped by every lookup but are removed only by
     * clear or finishAll.
     */
    private List<WeakReference<Activity>> activities = new CopyOnWriteArrayList<WeakReference<Activity>>();

    private ActivityStack() {

    }

    private static final class SingletonHolder {

        private static final ActivityStack INSTANCE = new ActivityStack();
    }

    public static ActivityStack getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Duplicates are checked by identity, so the same activity is never added twice.
     */
    public void register(Activity activity) {
        if (!contains(activity)) {
            activities.add(new WeakReference<>(activity));
        }
    }

    /**
     * Removes the last reference whose referent is this exact activity; when the activity isn't
     * listed, nothing happens.
     */
    public void unregister(Activity activity) {
        if (contains(activity)) {
            WeakReference<Activity> deleteRef = null;
            for (WeakReference<Activity> ref : activities) {
                if (ref.get() != null && ref.get() == activity) {
                    deleteRef = ref;
                }
            }
            if (deleteRef != null) {
                activities.remove(deleteRef);
            }
        }
    }

    public boolean contains(Activity activity) {
        boolean contains = false;
        for (WeakReference<Activity> ref : activities) {
            if (ref.get() != null && ref.get() == activity) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    public void clear() {
        activities.clear();
    }

    /**
     * Matches the exact runtime class, so an instance of a subclass of clazz does not count.
     */
    public boolean hasActivityOf(Class<? extends Activity> clazz) {
        boolean exists = false;
        for (WeakReference<Activity> ref : activities) {
            if (ref.get() != null && ref.get().getClass().equals(clazz)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    public void finishAll() {
        // The list is copied and cleared before any finish call, so unregister calls made while
        // activities finish find nothing to remove and can't disturb the loop.
        ArrayList<WeakReference<Activity>> copyList = new ArrayList<>(activities);
        activities.clear();
        // Cleared references map to empty, so only live activities are finished, each passing
        // through SimpleObserver's no-op onNext first.
        Observable
                .fromIterable(copyList)
                .flatMap(activityWeakReference -> {
                    if (activityWeakReference != null && activityWeakReference.get() != null) {
                        return Observable.just(activityWeakReference.get());
                    } else {
                        return Observable.empty();
                    }
                })
                .subscribe(new SimpleObserver<Activity>() {
                    @Override
                    public void onNext(Activity activity) {
                        finishActivity(activity);
                    }

                    public void finishActivity(Activity activity) {
                        super.onNext(activity);
                        activity.finish();
                    }
                });
    }

    public void recreateAll() {
        // Iterates over a snapshot so list changes made during recreation don't affect the loop;
        // activities already finishing are skipped.
        ArrayList<WeakReference<Activity>> copyList = new ArrayList<>(activities);
        for (WeakReference<Activity> wrActivity : copyList) {
            if (wrActivity != null) {
                Activity activity = wrActivity.get();
                if (activity != null && !activity.isFinishing()) {
                    activity.recreate();
                }
            }
        }
    }
}
