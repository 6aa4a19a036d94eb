/*
 * Feeds the JSON point packages in a directory into a calc engine, about one sample every 5 ms on
 * the main looper, and saves them as a workout. Files are parsed one at a time on an executor
 * thread while dispatchNext drains the pending queue, keeping parsing a little ahead of dispatch.
 * A point type other than 0 pauses the engine and carries its workout into a new engine; type 1
 * also stops the old engine first.
 */
package im.xingzhe.common.engin.resave;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.Pair;

import com.alibaba.fastjson.JSON;

import im.xingzhe.App;
import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.calc.tracking.RecorderFactory;
import im.xingzhe.calc.view.listener.CalcEngine;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.jsonlocal.JPoint;
import im.xingzhe.model.jsonlocal.JPointPackage;
import im.xingzhe.task.ExecutorManager;
import im.xingzhe.util.BikeLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class WorkoutReplayer {

    private List<File> files;
    private LinkedList<Pair<Integer, WorkoutSample>> pending;

    private int fileIndex;
    /**
     * Volatile because the executor thread clears it while dispatchNext reads it on the main
     * thread; it keeps at most one file parsing at a time.
     */
    private volatile boolean parsing;
    private CalcEngine calculator;
    private Handler handler;
    /**
     * Negative until the first sample is dispatched; applyTimeOffset sets it once and keeps it for
     * the rest of the run.
     */
    private long startTimeOffset = -1;
    private IWorkout workout;
    private int sourceMode, altitudeMode, calcMode;

    WorkoutReplayer(String workoutDir) {
        files = Arrays.asList(new File(workoutDir).listFiles());
        // Name order decides play order, e.g. 01.json before 02.json; plain string comparison puts
        // 10.json before 2.json.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        pending = new LinkedList<>();
        handler = new Handler(Looper.getMainLooper());
        calculator = RecorderFactory.create(2);
    }


    /**
     * The modes are set before the first dispatch because parseFile reads them when converting
     * points; smoothing is turned off before start.
     */
    void start () {
        calculator.setSmoothingEnabled(false);
        calculator.start(null);
        calculator.getWorkout();

        sourceMode = 1;
        altitudeMode = 2;
        calcMode = 2;

        fileIndex = 0;

        dispatchNext();
    }

    /**
     * Adds to pending while synchronized with dispatchNext, so the executor thread and the main
     * thread never change pending at the same time. Lines are joined without newlines before JSON parsing.
     */
    private void parseFile (File file) throws IOException {
        BikeLogger.logInfo("engin", "parse file=" + file.toString());
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line;
        StringBuilder json = new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) {
                json.append(line);
            }
        } finally {
            reader.close();
        }
        JPointPackage pack = JSON.parseObject(json.toString(), JPointPackage.class);
        synchronized (this) {
            for (JPoint point : pack.getPoints()) {
                pending.add(new Pair<>(point.getPointType(), point.toSourcePoint(sourceMode, altitudeMode, calcMode)));
            }
        }
    }

    /**
     * A new file is handed off only when fewer than 10 samples wait and no parse is running. After
     * the last file is taken, once the queue is empty and no parse is in flight, the engine is
     * stopped, the saved workout is shown and the loop ends; otherwise at most one sample is
     * dispatched and the method posts itself again after 5 ms.
     */
    private synchronized void dispatchNext () {
        if (fileIndex >= files.size()) {
            if (pending.isEmpty() && !parsing) {
                calculator.stop();
                Workout workout = calculator.getWorkout();
                App.getInstance().showLongToast("save finished! " + workout.getId() + ":" + workout.getTitle());
                handler.removeCallbacksAndMessages(null);
                return;
            }
        } else if (pending.size() < 10 && !parsing) {
            parsing = true;
            // fileIndex moves on as the file is handed off, so a file that fails to parse is
            // skipped, not retried.
            final File file = files.get(fileIndex ++);
            ExecutorManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        parseFile(file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        parsing = false;
                    }
                }
            });
        }
        if (!pending.isEmpty()) {
            Pair<Integer, WorkoutSample> pair = pending.remove();
            switch (pair.first) {
                case 0:
                    WorkoutSample sample = pair.second;
                    applyTimeOffset(sample);
                    calculator.getDisplayPoint(sample);
                    break;
                default:
                    BikeLogger.logInfo("engin", "workout pause & resume");
                    WorkoutSample sample0 = pair.second;
                    applyTimeOffset(sample0);
                    calculator.getDisplayPoint(sample0);
                    calculator.onPauseChanged(true);
                    if (pair.first == 1) {
                        calculator.stop();
                    }
                    Workout workout = calculator.getWorkout();
                    calculator = RecorderFactory.create(2);
                    calculator.setSmoothingEnabled(false);
                    // Later samples continue the workout the previous engine built instead of
                    // starting a new one.
                    calculator.startWithWorkout(null, workout);
                    break;
            }

        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dispatchNext();
            }
        }, 5);
    }

    /**
     * The first sample fixes the offset: a sample at 1000 sent at clock 61000 gets offset 60000,
     * so a later sample at 3000 becomes 63000.
     */
    private void applyTimeOffset (WorkoutSample sample) {
        if (startTimeOffset < 0) {
            // 从当前时间开始计算
            long startTime = System.currentTimeMillis();
            startTimeOffset = startTime - sample.getTime();
            sample.setTime(startTime);
        } else {
            sample.setTime(sample.getTime() + startTimeOffset);
        }
    }
}
