/*
 * Stores one user's daily counters for workout export, 3D workout, lushu download, club creation
 * and bang creation as a Sugar ORM row, with fastjson mapping each counter to a JSON key. Rows are
 * looked up by userId, and isExpired compares updateTime with the current time, so whoever
 * refreshes the counters must also stamp updateTime.
 */
package im.xingzhe.model.database;

import com.alibaba.fastjson.annotation.JSONField;
import com.orm.SugarRecord;
import com.orm.query.Select;

import im.xingzhe.util.TimeFormatter;

/**
 *
 * 等级体力值
 *
 */

public class LevelHP extends SugarRecord {

    @JSONField(name = "workout_export")
    private int workoutExport;

    @JSONField(name = "workout_3d")
    private int workout3D;

    @JSONField(name = "lushu_download")
    private int lushuDownload;

    /**
     * The JSON key "team_create" fills clubCreate, so the wire name and the field name differ.
     */
    @JSONField(name = "team_create")
    private int clubCreate;

    @JSONField(name = "bang_create")
    private int bangCreate;

    private long userId;

    /**
     * Milliseconds of the last refresh; isExpired reads it, and the default 0 counts as expired on
     * any later day.
     */
    private long updateTime;

    /**
     * The userId field is queried through its user_id column; returns the first match, or null
     * when the user has no row yet.
     */
    public static LevelHP getByUserId(long userId) {
        return Select.from(LevelHP.class).where("user_id = ?", new String[]{"" + userId}).first();
    }

    // Expired once the last update is no longer on the current day
    public boolean isExpired() {
        // Only the calendar day matters, not elapsed time: a row stamped late one evening is
        // expired a few minutes later once the day changes, as judged by TimeFormatter.isSameDay.
        return !TimeFormatter.isSameDay(System.currentTimeMillis(), updateTime);
    }

    @Override
    public String toString() {
        // Lists only the five counters and leaves out userId and updateTime.
        return "workoutExport: " + workoutExport + ", " +
                "workout3D: " + workout3D + ", " +
                "lushuDownload: " + lushuDownload + ", " +
                "clubCreate: " + clubCreate + ", " +
                "bangCreate: " + bangCreate;
    }

    public int getWorkoutExport() {
        return workoutExport;
    }

    public void setWorkoutExport(int workoutExport) {
        this.workoutExport = workoutExport;
    }

    public int getWorkout3D() {
        return workout3D;
    }

    public void setWorkout3D(int workout3D) {
        this.workout3D = workout3D;
    }

    public int getLushuDownload() {
        return lushuDownload;
    }

    public void setLushuDownload(int lushuDownload) {
        this.lushuDownload = lushuDownload;
    }

    public int getClubCreate() {
        return clubCreate;
    }

    public void setClubCreate(int clubCreate) {
        this.clubCreate = clubCreate;
    }

    public int getBangCreate() {
        return bangCreate;
    }

    public void setBangCreate(int bangCreate) {
        this.bangCreate = bangCreate;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
