/*
 * Estimates calories from sport and distance, from speed and duration, or from heart rate and
 * duration. The speed and heart-rate paths read the app's current user for weight, plus age and
 * gender for heart rate. Defaults apply when there is no user or a value is not positive.
 */
package im.xingzhe.util;

import im.xingzhe.App;
import im.xingzhe.model.database.User;
import im.xingzhe.model.database.Workout;

/**
 * 卡路里计算
 */

public class CalorieUtils {

    public CalorieUtils() {
    }

    /**
     * 按运动类型和距离计算卡路里
     *
     * @return
     */
    public static int workoutCalories(Workout workout) {
        // Passes on the workout's sport code and distance, so the result follows
        // calcCaloriesByLevel's multipliers.
        return calcCaloriesByLevel(workout.getSport(), workout.getDistance());
    }


    /*
     * 根据速度和时间计算消耗卡路里
     */
    public static int calcCaloriesBySpeed(double speed, long second) {
        User currentUser = App.getInstance().getCurrentUser();
        float weigt;
        if (currentUser != null && currentUser.getWeight() > 0) {
            // Either branch yields weight plus 10, times 100: weight 65 gives 7500, equal to the
            // default.
            weigt = (float) ((currentUser.getWeight() + 10) * 100);
        } else {
            weigt = 75 * 100;
        }

        float kilometerCalories;
        // speed * 36 取整后再按 0.62137（公里→英里）换算
        int speedValue = (int) (speed * 36) * 62137 / 10000;

        // The bracket is chosen by the truncated value: speed 5.0 gives 180, then 180*62137/10000
        // = 1118, so the second branch applies.
        if (speedValue < 1000) {
            kilometerCalories = weigt * 16090f / 3600f / 400f;
        } else if (speedValue < 1200) {
            kilometerCalories = weigt * 19308f / 3600f / 320f;
        } else if (speedValue < 1400) {
            kilometerCalories = weigt * 22526f / 3600f / 280f;
        } else if (speedValue < 1600) {
            kilometerCalories = weigt * 25744f / 3600f / 256f;
        } else if (speedValue < 2000) {
            kilometerCalories = weigt * 32180f / 3600f / 270f;
        } else {
            kilometerCalories = weigt * 32180f / 3600f / 200f;
        }
        // With weigt 7500 in the first bracket, the rate is about 83.8 per second, so 60 seconds
        // give 5028.
        int calories = (int) (kilometerCalories * second);

        return calories;
    }

    /**
     * 根据心率计算
     * 男 ((-55.0969 + (0.6309 * HR) + (0.1988 * W) + (0.2017 * A)) / 4.184) × 60 × T
     * 女 ((-20.4022 + (0.4472 * HR) + (0.1263 * W) + (0.074 * A)) / 4.184) × 60 × T
     * HR 表示运动中的心率，W 表示目前体重（千克），A 表示年龄（岁），T 表示运动时间（小时）
     */
    public static int calcCaloriesByHeartRate(int heartRate, long time) {
        User currentUser = App.getInstance().getCurrentUser();
        float weigt = 75f;
        int age = 18;
        int gender = 1;
        if (null != currentUser) {
            if (currentUser.getWeight() > 0) {
                weigt = (float) (currentUser.getWeight() + 10);
            }
            if (currentUser.getAge() > 0) {
                age = currentUser.getAge();
            }
            gender = currentUser.getGender();
        }
        float calories = 0;

        // Gender 1, the default without a user, uses the first formula, and any other value uses
        // the second. Weight 75, age 18 and heart rate 120 give about 561 per unit of time.
        if (gender == 1) {
            calories = (-55.0969f + (0.6309f * heartRate) + (0.1988f * weigt) + (0.2017f * age)) / 4.184f * 60f * time;
        } else {
            calories = (-20.4022f + (0.4472f * heartRate) + (0.1263f * weigt) + (0.074f * age)) / 4.184f * 60f * time;
        }

        return (int) calories;
    }

    private final static int METERS_PER_MILE = 1609;


    // 按运动类型和距离计算卡路里
    public static int calcCaloriesByLevel(int sport, double distance) {
        double dis = distance;
        double level = 0.5;
        switch (sport) {
            case 1:
                level = 0.8;
                break;
            case 2:
                level = 1;
                break;
            default:
                break;
        }
        // Sport 1 multiplies by 0.8, sport 2 by 1 and any other by 0.5; distance 10 with sport 1
        // gives 560.
        return (int) (dis * 70 * level);
    }

}
