/*
 * Static helpers for the engin tooling kept under the external engin directory: they locate the
 * simulate file, restart the app, report whether the build is debuggable and hold the simulating
 * and replaying flags. generateGpsFile and exportTrackpoints both refill the simulate file through
 * the shared GpsPointWriter, one from a decoded FIT file and one from a stored workout's
 * trackpoints, and LocationSimulator reads that file back. startWorkoutSimulation passes the
 * engin/workout directory to WorkoutReplayer, and replayWorkout passes a server id to
 * WorkoutResaver. Database checks run on an RxJava io thread, while toasts and callbacks run on
 * the main thread.
 */
package im.xingzhe.common.engin.resave;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.widget.Toast;

import com.garmin.fit.Mesg;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;

import im.xingzhe.App;
import im.xingzhe.calc.data.LocationPoint;
import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.fit.FitConverter;
import im.xingzhe.lib.devices.fit.FitManager;
import im.xingzhe.lib.devices.fit.FitTrans;
import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.util.FileUtils;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EnginUtil {

    private static final String TAG = "EnginUtil";

    private static final String ENGIN_DIR = "engin";
    private static final String WORKOUT_DIR = "workout";

    private static final String SIMULATE_FILE = "GpsSimulate.sml";

    /**
     * Both start false in each process, and only the setters below change them.
     */
    private static boolean simulating = false;
    private static boolean replaying = false;

    public static String getEnginPath () {
        return FileUtils.buildExternalDirectoryPath(ENGIN_DIR);
    }

    /**
     * Sets an alarm that fires the app's launch intent 200 ms from now and then ends the process,
     * so the app comes back fresh; the alarm has to be set before System.exit because nothing
     * after it runs, and this method never returns to its caller.
     */
    public static void restartApp (Activity activity) {
        Intent intent = activity.getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
        // CLEAR_TOP with CLEAR_TASK makes the relaunched activity start a new task instead of
        // joining any old one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_CANCEL_CURRENT cancels an earlier pending intent with the same request code, so
        // only this relaunch fires.
        PendingIntent restartIntent = PendingIntent.getActivity(
                activity.getApplicationContext(), 123456, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager) activity
                .getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC, System.currentTimeMillis() + 200, restartIntent); // 200毫秒后重启应用

        System.exit(0);
    }

    /**
     * Tests FLAG_DEBUGGABLE in the application info flags; any exception while reading them is
     * logged and reported as false.
     */
    public static boolean isDebuggable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            Log.w(TAG, "isAPKDebugable: ", e);
        }
        return false;
    }

    /**
     * The one file GpsPointWriter writes and LocationSimulator reads; the path is rebuilt on each
     * call.
     */
    public static File getSimulateFile() {
        String path = FileUtils.buildExternalDirectoryPath(ENGIN_DIR);
        return new File(path, SIMULATE_FILE);
    }

    public static Boolean getSimulating() {
        return simulating;
    }

    public static void setSimulating(boolean simulating) {
        EnginUtil.simulating = simulating;
    }

    public static boolean getReplaying() {
        return replaying;
    }

    public static void setReplaying(boolean replaying) {
        EnginUtil.replaying = replaying;
    }

    /**
     * Starts replay only when engin/workout lists at least one entry; list() returns null for a
     * missing or unreadable directory, which falls to the no-workout toast.
     */
    public static void startWorkoutSimulation(Context context) {
        String path = FileUtils.buildExternalDirectoryPath(ENGIN_DIR, WORKOUT_DIR);
        File workoutDir = new File(path);
        if (workoutDir.list() != null && workoutDir.list().length != 0) {
            // The replayer parses every entry in this directory, in name order.
            WorkoutReplayer replayer = new WorkoutReplayer(workoutDir.getAbsolutePath());
            Toast.makeText(context, "workout file simulator started !", Toast.LENGTH_SHORT).show();
            replayer.start();
        } else {
            Toast.makeText(context, "no workout file found !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes the FIT file at fitPath and writes the GPS fix of each record to the simulate file,
     * which start truncates because append is false. The writer is stopped on both outcomes:
     * onError stops it, toasts and runs failure, while the end of the decode stops it, toasts and
     * runs success. Either Runnable may be null.
     */
    public static void generateGpsFile(String fitPath, final Runnable success, final Runnable failure) {
        GpsPointWriter.getInstance().start(true, false);
        FitManager fitManager = new FitManager(FileUtils.buildExternalDirectoryPath("fit"), new FitManager.Listener() {
            @Override
            public void onError(FitTrans trans, Throwable throwable) {
                GpsPointWriter.getInstance().stop();
                App.getInstance().showToast("生成文件失败");
                if (failure != null) {
                    failure.run();
                }
            }

            @Override
            public void onFileSaved(FitTrans trans) {

            }

            @Override
            public void onMessage(FitTrans trans, Mesg mesg) {
                // A null message is taken as the end of the decode, and this is the only place
                // success runs.
                if (mesg == null) {
                    GpsPointWriter.getInstance().stop();
                    App.getInstance().showToast("生成文件成功");
                    if (success != null) {
                        success.run();
                    }
                    return;
                } else if (mesg.getNum() != 20) {
                    return;
                }

                // Only messages numbered 20 get here; they are wrapped as RecordMesg and converted
                // with 0 as the second argument, and a sample without a GPS fix is skipped so the
                // file holds positions only.
                RecordMesg record = new RecordMesg(mesg);
                WorkoutSample sample = FitConverter.toTrackPoint(record, 0);
                if (!sample.hasGps()) {
                    return;
                }

                LocationPoint gps = sample.getGps();
                GpsPointWriter.getInstance().writePoint(gps);

            }

            @Override
            public void onFileInfo(FitTrans trans, SessionMesg info) {

            }
        });

        FitTrans trans = FitTrans.obtain();
        trans.setPath(fitPath);
        fitManager.enqueueDecode(trans);
    }

    /**
     * Replaces the simulate file with the trackpoints stored for the local workout with this
     * server id, so the simulator can replay that ride. The first step only counts rows, so a
     * server id with no local workout or no trackpoints costs no full query and ends in the
     * not-found toast.
     */
    public static void exportTrackpoints(final long serverId, final Runnable complete) {
        Observable
                .just(serverId)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Long serverId) {
                        return checkHasTrackpoints(serverId);
                    }

                    // A missing local workout gives false, the same as a workout with zero
                    // trackpoints.
                    public Observable<Boolean> checkHasTrackpoints(final Long serverId) {
                        Workout workout = Workout.getByServerId(serverId);
                        if (workout != null) {
                            boolean hasTrackpoints = Trackpoint.getCountByWorkout(workout.getId()) > 0;
                            return Observable.just(hasTrackpoints);
                        }
                        return Observable.just(false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        onResult(aBoolean);
                    }

                    // After observeOn this runs on the main thread; the full trackpoint query and
                    // the file writes below run on an io thread. complete runs in both branches.
                    public void onResult(Boolean hasTrackpoints) {
                        if (hasTrackpoints) {

                            App.getInstance().showToast("开始生成位置记录文件");

                            Observable
                                    .just(serverId)
                                    .subscribeOn(Schedulers.io())
                                    .map(new Func1<Long, Boolean>() {
                                        @Override
                                        public Boolean call(Long id) {
                                            List<Trackpoint> trackpoints = WorkoutDatabaseHelper.queryTrackPoint(
                                                    Workout.getByServerId(id).getId());

                                            // Appending false truncates the file, so each export
                                            // replaces the previous one; every point is flushed as
                                            // it is written.
                                            GpsPointWriter.getInstance().start(true, false);
                                            for(Trackpoint trackpoint : trackpoints) {
                                                GpsPointWriter.getInstance().writePoint(trackpoint);
                                            }
                                            // Closing the file here, before the main-thread step
                                            // runs complete, leaves it fully written by the time
                                            // the caller hears back.
                                            GpsPointWriter.getInstance().stop();
                                            return true;
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Boolean>() {
                                        @Override
                                        public void call(Boolean done) {
                                            App.getInstance().showToast("生成位置记录文件成功");
                                            if (complete != null) {
                                                complete.run();
                                            }
                                        }
                                    });
                        } else {
                            App.getInstance().showToast("未找到轨迹或没有下载点");

                            if (complete != null) {
                                complete.run();
                            }
                        }
                    }
                });
    }

    /**
     * Recomputes the local workout for this server id through WorkoutResaver after the same
     * io-thread trackpoint count used by exportTrackpoints. Unlike the export, complete runs only
     * when the resaver calls its finish callback; when no trackpoints are found the method only
     * toasts and complete is never called.
     */
    public static void replayWorkout(final long serverId, final Runnable complete) {

        Observable
                .just(serverId)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Long serverId) {
                        return checkHasTrackpoints(serverId);
                    }

                    public Observable<Boolean> checkHasTrackpoints(final Long serverId) {
                        Workout workout = Workout.getByServerId(serverId);
                        if (workout != null) {
                            boolean hasTrackpoints = Trackpoint.getCountByWorkout(workout.getId()) > 0;
                            return Observable.just(hasTrackpoints);
                        }
                        return Observable.just(false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        onResult(aBoolean);
                    }

                    public void onResult(Boolean hasTrackpoints) {
                        if (hasTrackpoints) {
                            // The pending id and the finish callback are both set before startCopy
                            // begins the work.
                            WorkoutResaver.setPendingServerId(serverId);
                            WorkoutResaver.getInstance().setFinishCallback(new Runnable() {
                                @Override
                                public void run() {
                                    if (complete != null) {
                                        complete.run();
                                    }
                                    WorkoutResaver.resetInstance();
                                }
                            });
                            WorkoutResaver.getInstance().startCopy();
                            App.getInstance().showToast("开始计算");
                        } else {
                            App.getInstance().showToast("未找到轨迹或没有下载点");
                        }
                    }
                });
    }
}
