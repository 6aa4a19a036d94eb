package im.xingzhe.util;

import android.content.Context;
import android.text.format.DateUtils;

import im.xingzhe.model.database.IWorkout;

/**
 * Texts of a workout: its default title is its start (date and time of day) and its sport.
 */
public class SportTextFormatter {

    public static String formatTimeOfDay(Context context, long time) {
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    public static String getSportName(Context context, int sport) {
        return context.getString(SportTypeResources.getSportNameRes(sport));
    }

    public static String formatWorkoutTitle(Context context, IWorkout workout) {
        return formatTimeOfDay(context, workout.getStartTime()) + " " + getSportName(context, workout.getSport());
    }

    public static String getDefaultTitle(Context context, IWorkout workout) {
        return formatWorkoutTitle(context, workout);
    }
}
