package im.xingzhe.util;

import im.xingzhe.R;
import im.xingzhe.model.database.Workout;

/**
 * The name and icons of a sport type (Workout.TYPE_*).
 */
public class SportTypeResources {

    public static int getSportNameRes(int sport) {
        switch (sport) {
            case Workout.TYPE_WALKING:
            case Workout.TYPE_HIKING: return R.string.walking;
            case Workout.TYPE_RUNNING: return R.string.running;
            case Workout.TYPE_CYCLING: return R.string.cycling;
            case Workout.TYPE_SWIMMING: return R.string.swimming;
            case Workout.TYPE_SKIING: return R.string.skiing;
            case Workout.TYPE_TRAINING: return R.string.training;
            default: return R.string.other_sport;
        }
    }

    public static int getSportHistoryIconRes(int sport) {
        switch (sport) {
            case Workout.TYPE_WALKING:
            case Workout.TYPE_HIKING: return R.drawable.history_type_walking;
            case Workout.TYPE_RUNNING: return R.drawable.history_type_running;
            case Workout.TYPE_CYCLING: return R.drawable.history_type_cycling;
            case Workout.TYPE_SWIMMING: return R.drawable.history_type_swimming;
            case Workout.TYPE_SKIING: return R.drawable.history_type_skiing;
            case Workout.TYPE_TRAINING: return R.drawable.history_type_training;
            default: return R.drawable.history_type_other;
        }
    }

    public static int getSportIcon(int sport) {
        return getSportHistoryIconRes(sport);
    }

    public static int getSportRoundIconRes(int sport) {
        return getSportHistoryIconRes(sport);
    }

    public static int getSportIconRes(int sport) {
        return getSportHistoryIconRes(sport);
    }

    public static int getSportTabIconRes(int sport) {
        switch (sport) {
            case Workout.TYPE_WALKING: return R.drawable.tabbar_sport_type_walk;
            case Workout.TYPE_RUNNING: return R.drawable.tabbar_sport_type_run;
            case Workout.TYPE_HIKING: return R.drawable.tabbar_sport_type_travel;
            case Workout.TYPE_SWIMMING: return R.drawable.tabbar_sport_type_swim;
            case Workout.TYPE_SKIING: return R.drawable.tabbar_sport_type_skee;
            case Workout.TYPE_TRAINING: return R.drawable.tabbar_sport_type_indoor;
            default: return R.drawable.tabbar_sport_type_rider;
        }
    }
}
