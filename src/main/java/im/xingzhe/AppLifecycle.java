/*
 * Tracks which activities are currently started and turns that into a foreground or background
 * state for the app. Start and stop callbacks add or remove a weak reference keyed by the
 * activity's hash code, then schedule a delayed check on the main looper. That check prunes dead
 * or finishing activities and notifies every listener when the set goes from empty to non-empty or
 * back. init must run before getInstance returns anything, and destroy unregisters the callbacks
 * and drops the listeners.
 */
package im.xingzhe;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.SparseArray;

import im.xingzhe.util.BikeLogger;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLifecycle {
    private static final String TAG = "AppLifecycle";

    /**
     * Started activities keyed by hashCode; the state check replaces this map with a pruned copy
     * instead of editing it in place.
     */
    private SparseArray<WeakReference<Activity>> activities = new SparseArray<>();
    private boolean foreground;
    /**
     * Hash of the most recently started activity. Stopping that activity does not clear it, so
     * getCurrentActivity then finds no entry and returns null.
     */
    private int currentActivityHash;
    /**
     * One flag shared by all activities: a pause sets it false and the next resume sets it true,
     * so it reflects whichever of these calls came last.
     */
    private boolean resumed;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            BikeLogger.logVerbose(TAG, "onActivityCreated: " + activity.getClass().getName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            BikeLogger.logVerbose(TAG, "onActivityStarted: " + activity.getClass().getName());
            currentActivityHash = activity.hashCode();
            activities.put(activity.hashCode(), new WeakReference<>(activity));
            postStateCheck();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            BikeLogger.logVerbose(TAG, "onActivityResumed: " + activity.getClass().getName());
            resumed = true;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            BikeLogger.logVerbose(TAG, "onActivityPaused: " + activity.getClass().getName());
            resumed = false;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            BikeLogger.logVerbose(TAG, "onActivityStopped: " + activity.getClass().getName());
            // Removal happens on stop rather than destroy, so an activity that is stopped but
            // still alive no longer counts toward foreground.
            activities.remove(activity.hashCode());
            postStateCheck();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            BikeLogger.logVerbose(TAG, "onActivitySaveInstanceState: " + activity.getClass().getName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            BikeLogger.logVerbose(TAG, "onActivityDestroyed: " + activity.getClass().getName());
        }
    };

    private void postStateCheck() {
        // Cancelling the pending check before posting a new one means a switch from A to B (B
        // started, then A stopped within 300 ms) runs a single check that sees one activity, so no
        // flip is reported.
        handler.removeCallbacks(stateCheckTask);
        handler.postDelayed(stateCheckTask, 300);
    }

    private Runnable stateCheckTask = new Runnable() {
        @Override
        public void run() {
            // 过一个时间检查一下
            SparseArray<WeakReference<Activity>> newActivities = new SparseArray<>();
            for (int i = 0; i < activities.size(); i++) {
                int key = activities.keyAt(i);
                WeakReference<Activity> reference = activities.get(key);
                Activity activity = reference.get();
                // A finishing activity is dropped here even while its start is still recorded, so
                // it never keeps the app in the foreground.
                if (activity != null && !activity.isFinishing()) {
                    newActivities.put(key, reference);
                }
            }

            activities = newActivities;

            boolean isForeground = foreground;
            // Listeners fire only on a change: after the last stop the set is empty, foreground
            // goes from true to false, and each listener gets onBackground with the negated screen
            // state.
            foreground = activities.size() > 0;
            if (foreground != isForeground) {
                for (AppStateListener listener : listeners) {
                    if (foreground) {
                        listener.onForeground();
                    } else {
                        listener.onBackground(!isScreenOn());
                    }
                }
            }
        }
    };

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The state check's loop iterates a snapshot of this list, so a listener may add or remove
     * listeners from inside its callback.
     */
    private CopyOnWriteArrayList<AppStateListener> listeners = new CopyOnWriteArrayList<>();

    private static AppLifecycle instance;

    private AppLifecycle(Application application) {
    }

    public boolean isActivityRunning(Class<?> clazz) {

        if (clazz == null) {
            return false;
        }

        for (int i = 0; i < activities.size(); i++) {
            int key = activities.keyAt(i);
            WeakReference<Activity> reference = activities.get(key);
            Activity activity = reference.get();
            if (activity != null && !activity.isFinishing() && activity.getClass().equals(clazz)) {
                return true;
            }
        }

        return false;
    }

    public int indexOfActivity(Class<?> clazz) {

        if (clazz == null) {
            return -1;
        }

        for (int i = 0; i < activities.size(); i++) {
            int key = activities.keyAt(i);
            WeakReference<Activity> reference = activities.get(key);
            Activity activity = reference.get();
            if (activity != null && !activity.isFinishing() && activity.getClass().equals(clazz)) {
                // Returns a position in the sparse array's key order (ascending hash codes), not
                // the order in which activities were started.
                return i;
            }
        }

        return -1;
    }

    public Activity getCurrentActivity() {
        WeakReference<Activity> reference = activities.get(currentActivityHash);
        if (reference != null) {
            return reference.get();
        }

        return null;
    }

    public boolean isResumed() {
        return resumed;
    }

    public boolean addListener(AppStateListener stateListener) {
        return listeners.add(stateListener);
    }

    public boolean removeListener(AppStateListener stateListener) {
        return listeners.remove(stateListener);
    }

    public static void init(Application application) {
        // Later calls are ignored, so the callbacks are registered once; getInstance returns null
        // until this runs and again after destroy.
        if (instance == null) {
            instance = new AppLifecycle(application);
            application.registerActivityLifecycleCallbacks(instance.lifecycleCallbacks);
        }
    }

    public static void destroy(Application application) {
        if (instance != null) {
            application.unregisterActivityLifecycleCallbacks(instance.lifecycleCallbacks);
            instance.listeners.clear();
            instance = null;
        }
    }

    public static AppLifecycle getInstance() {
        return instance;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isScreenOn() {
        PowerManager pm = (PowerManager) App.getInstance().getSystemService(Context.POWER_SERVICE);
        // Below API 20 the older isScreenOn call is used; from 20 on, isInteractive answers the
        // same question.
        if (Build.VERSION.SDK_INT < 20) {
            return pm.isScreenOn();
        } else {
            return pm.isInteractive();
        }
    }

    public interface AppStateListener {
        void onForeground();

        void onBackground(boolean isUserPresent);
    }
}
