/*
 * Turns the workout_action string extra into a SportOptionEvent posted on the SharedHolder bus:
 * start posts 1, stop posts 2, and any other or missing value is only logged.
 */
package im.xingzhe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.xingzhe.model.event.SportOptionEvent;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.SharedHolder;

public class WorkoutActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedHolder.getInstance().register(this);

        String workoutAction = intent.getStringExtra("workout_action");
        BikeLogger.logBike("WorkoutActionReceiver onReceive, workoutAction = " + workoutAction);

        // Calling equals on the literal keeps a missing extra from throwing.
        if ("start".equals(workoutAction)) {
            SharedHolder.getInstance().post(new SportOptionEvent(1));
        } else if ("stop".equals(workoutAction)) {
            SharedHolder.getInstance().post(new SportOptionEvent(2));
        }
    }
}
