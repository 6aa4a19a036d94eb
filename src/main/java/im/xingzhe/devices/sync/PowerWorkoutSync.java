/*
 * Workout recorder for FIT imports that treats workouts with sport 8 differently and copies FTP
 * from zone-target messages onto the workout.
 */
package im.xingzhe.devices.sync;

import com.garmin.fit.RecordMesg;
import com.garmin.fit.ZonesTargetMesg;

import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.fit.FitConverter;
import im.xingzhe.lib.devices.fit.FitTrans;
import im.xingzhe.model.database.Workout;

public class PowerWorkoutSync extends WorkoutRecorder {

    /**
     * Stays null until onFileSaved runs. Until then, every record takes the default path.
     */
    private Workout workout;

    public PowerWorkoutSync() {
        super(3);
    }

    @Override
    public void onFileSaved(FitTrans fitTrans) {
        super.onFileSaved(fitTrans);
        workout = getWorkout();

    }

    @Override
    protected void onRecordMessage(RecordMesg mesg) {
        // Sport 8 records are converted directly with FitConverter and saved as segments. Null
        // conversions are skipped.
        if (workout == null ||
                workout.getSport() != 8) {
            super.onRecordMessage(mesg);
        } else {
            WorkoutSample trackPoint = FitConverter.toTrackPoint(mesg, getSportType());
            if (trackPoint != null) {
                saveSegment(trackPoint);
            }
        }
    }

    @Override
    protected void onZonesTargetMessage(ZonesTargetMesg mesg) {
        // FTP is null when the message lacks that field, and then the workout stays unchanged.
        Integer ftp = mesg.getFunctionalThresholdPower();
        Workout workout = getWorkout();
        if (ftp != null && workout != null) {
            workout.setPowerFTP(ftp);
        }
    }

}
