/*
 * Turns decoded FIT messages into a Workout through a CalcEngine made by RecorderFactory.
 * onFileSaved resets the engine, and onFileInfo and session messages apply sport and session
 * fields. Record messages are buffered and merged into WorkoutSamples that are fed to the engine.
 * onFileComplete stops the engine and starts the upload service for sport type 5 or the sync
 * service otherwise. For sport type 5 the workout is also saved at the start with its FIT path and
 * the equipment info for deviceAddress.
 */
package im.xingzhe.devices.sync;

import com.garmin.fit.EventMesg;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.ZonesTargetMesg;

import im.xingzhe.App;
import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.calc.tracking.RecorderFactory;
import im.xingzhe.calc.view.listener.CalcEngine;
import im.xingzhe.fit.FitConverter;
import im.xingzhe.lib.devices.fit.FitTrans;
import im.xingzhe.model.EquipmentInfo;
import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.DeviceInfo;
import im.xingzhe.model.database.Workout;
import im.xingzhe.util.Enums;
import im.xingzhe.util.JsonUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WorkoutRecorder extends FitMessageDispatcher {

    private CalcEngine workoutHolder;
    /**
     * Records received since the last sample was built; cleared once a sample is made or when it
     * grows past 100.
     */
    private final List<RecordMesg> fitMessages = new ArrayList<>();
    private DeviceInfo deviceInfo;
    private String deviceAddress;
    /**
     * Chooses between upload and sync in onFileComplete and is passed to FitConverter for sessions
     * and track points.
     */
    private int sportType;
    /**
     * Equipment JSON for deviceInfo, kept and reused while deviceAddress stays the same.
     */
    private String equipmentJson;

    public WorkoutRecorder(int sportType) {
        this.workoutHolder = RecorderFactory.create(3);
        this.sportType = sportType;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    @Override
    public void onFileSaved(FitTrans trans) {
        // The buffer is cleared before the engine restarts, so records from an earlier file are
        // not merged into this one.
        fitMessages.clear();
        workoutHolder.start(null);
        if (sportType == 5) {
            Workout workout = workoutHolder.getWorkout();
            workout.setUploadStatus(Enums.UploadStatus.NotUpload);
            saveWorkout(workout, trans.getPath());
        }
    }

    @Override
    public void onFileInfo(SessionMesg info) {
        FitConverter.applySport(info, workoutHolder.getWorkout());
    }

    @Override
    public void onFileComplete(FitTrans p0) {
        // The workout is read before stopping, and its id is what the started service receives.
        Workout local = workoutHolder.getWorkout();
        workoutHolder.stop();

        if (sportType == 5) {
            SyncTaskLauncher.startUploadService(App.getInstance(), local.getId());
        } else {
            SyncTaskLauncher.startSyncService(App.getInstance(), local.getId());
        }
    }

    private void saveWorkout(Workout workout, String fitPath) {
        if (workout != null) {
            if (fitPath != null) {
                workout.setFitPath(fitPath);
            }
            // Device info is looked up only the first time or when the address changes; a lookup
            // with no result stores "{}". With no address, any JSON cached earlier is used again.
            if (deviceAddress != null) {
                if (this.deviceInfo == null) {
                    this.deviceInfo = DeviceInfo.getDeviceInfoToAddress(deviceAddress);
                    equipmentJson = buildEquipmentJson(deviceInfo) == null ? "{}" : buildEquipmentJson(deviceInfo);
                } else if (!deviceInfo.getAddress().equals(deviceAddress)) {
                    this.deviceInfo = DeviceInfo.getDeviceInfoToAddress(deviceAddress);
                    equipmentJson = buildEquipmentJson(deviceInfo) == null ? "{}" : buildEquipmentJson(deviceInfo);
                }
            }
            if (equipmentJson != null) {
                workout.setEquipmentInfo(equipmentJson);
            }
            WorkoutDatabaseHelper.save(workout);
        }
    }

    /**
     * @return 没有数据时为null
     */
    private String buildEquipmentJson(DeviceInfo some) {
        if (some != null) {
            EquipmentInfo info = new EquipmentInfo();
            info.setManufacturer(some.getManufacturer());
            info.setModel(some.getModel());
            info.setSn(some.getSerial());
            info.setFw_rev(some.getFirmwareVersion());
            info.setHw_rev(some.getHardwareVersion());
            info.setSw_rev(some.getSoftwareVersion());
            return JsonUtils2.toJson(info);
        }
        return null;
    }

    public Workout getWorkout() {
        return workoutHolder != null ? workoutHolder.getWorkout() : null;
    }

    @Override
    protected void onEventMessage(EventMesg msg) {}

    @Override
    protected void onSessionMessage(SessionMesg msg) {
        FitConverter.applySession(msg, workoutHolder.getWorkout(), sportType);
    }

    @Override
    protected void onZonesTargetMessage(ZonesTargetMesg msg) {}

    @Override
    protected void onActivityMessage(com.garmin.fit.ActivityMesg msg) {}

    @Override
    protected void onRecordMessage(RecordMesg msg) {
        fitMessages.add(msg);

        Workout local = workoutHolder.getWorkout();
        // A sample is built once a record has a position, or for sport 8. The buffer is
        // cleared only when a sample was made.
        if (msg.getPositionLat() != null && msg.getPositionLong() != null ||
                local.getSport() == 8) {
            WorkoutSample sample = buildSample(fitMessages);
            if (sample != null) {
                saveSegment(sample);
                fitMessages.clear();
            }
        }
        // Records with no position, outside sport 8, never trigger a sample, so the 101st unused
        // record empties the buffer.
        if (fitMessages.size() > 100) {
            fitMessages.clear();
        }
    }

    protected void saveSegment(WorkoutSample sample) {
        // The sample is handed to the engine's getDisplayPoint; subclasses may override this to
        // route samples elsewhere.
        workoutHolder.getDisplayPoint(sample);
    }

    private WorkoutSample buildSample(List<RecordMesg> msgs) {
        if (msgs == null || msgs.isEmpty()) {
            return null;
        }
        RecordMesg msg = null;
        Iterator<RecordMesg> iterator = msgs.iterator();
        // Without a positioned record, the last one is used
        while (iterator.hasNext()) {
            msg = iterator.next();
            // The first record with a position is removed from the list and used as the
            // base.
            if (msg.getPositionLat() != null && msg.getPositionLong() != null) {
                iterator.remove();
                break;
            }
        }
        if (msg == null) {
            return null;
        }
        // The other buffered records copy their non-null speed, altitude, heart rate and cadence
        // onto the base in list order, so the last value wins; with A (speed 5) then B (position),
        // B gets speed 5. With no positioned record the base is still in the list and is merged
        // with itself.
        for (RecordMesg temp : msgs) {
            if (temp.getSpeed() != null) {
                msg.setSpeed(temp.getSpeed());
            }
            if (temp.getAltitude() != null) {
                msg.setAltitude(temp.getAltitude());
            }
            if (temp.getHeartRate() != null) {
                msg.setHeartRate(temp.getHeartRate());
            }
            if (temp.getCadence() != null) {
                msg.setCadence(temp.getCadence());
            }
        }

        // FitConverter builds the sample from the merged record; onRecordMessage keeps the buffer
        // when this returns null.
        return FitConverter.toTrackPoint(msg, sportType);
    }

    public int getSportType() {
        return sportType;
    }
}
