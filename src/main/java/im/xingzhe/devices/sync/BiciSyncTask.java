/*
 * Synchronises ride records from a Bici device. The file list is read from BiciFileCache and
 * published. Each requested record arrives through onFileReady as a data file ending in ".l" with
 * a matching ".h" header in the same folder. The pair is imported into a Workout and its
 * Trackpoints, and RideStats fills in the summary fields. Progress callbacks restart a two-second
 * timer on the main looper, and if no file has been imported when it fires the current file is
 * marked with status 4.
 */
package im.xingzhe.devices.sync;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import im.xingzhe.App;
import im.xingzhe.calc.tracking.RideStats;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.bici.BiciController;
import im.xingzhe.lib.devices.bici.BiciFileCache;
import im.xingzhe.lib.devices.bici.BiciTimeCodec;
import im.xingzhe.lib.devices.bici.model.BiciFile;
import im.xingzhe.lib.devices.bici.model.BiciPoint;
import im.xingzhe.lib.devices.bici.model.BiciRideRecord;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.FitDeviceFile;
import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.SportTextFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BiciSyncTask extends BaseSyncManager implements BiciController.Listener {

    private BiciController biciDevice;
    private RideStats calculator;
    /**
     * Points not yet written to the database; written in batches of 20, when a point has flag 2,
     * and at the end of each file.
     */
    private List<Trackpoint> trackPoints = new ArrayList<>();

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Timeout that marks the current file 4; it is posted by the progress callbacks and cancelled
     * by syncFiles once a file pair arrives.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            DeviceFile file = getCurrentFile();
            if (file != null) {
                updateStatus(file.getId(), 4);
            }
        }
    };

    private File dataDir;

    public BiciSyncTask() {
        biciDevice = DeviceConfig.getBiciManager();
        biciDevice.addListener(this);
        // Colons are removed from the device address to name the per-device folder, so "AA:BB:CC"
        // becomes "AABBCC".
        String address = biciDevice.getDevice().getAddress().replaceAll(":", "");
        dataDir = new File(DeviceManager2.getTypeName(1), address);
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
    }

    @Override
    void startSync() {
        // listFiles also publishes a non-null list itself; if the list is empty the controller is
        // released instead of publishing.
        List<DeviceFile> files = listFiles();
        if (files != null && !files.isEmpty()) {
            publishFileList(files);
        } else {
            biciDevice.release();
        }
    }

    @Override
    boolean startFileSync(final DeviceFile deviceFile) {
        // The request only asks by name; the file comes back later through onFileReady, so this
        // always reports success.
        biciDevice.requestFile(deviceFile.getName());
        return true;
    }

    @Override
    protected boolean isFileReady(long id) {
        DeviceFile file = findFileById(id);
        if (file == null) {
            return false;
        }
        // Only the data file "<name>.l" in dataDir is checked; the header file is not.
        File dataFile = new File(dataDir, file.getName() + ".l");
        return dataFile.exists();
    }

    @Override
    public void release() {
        super.release();
        if (biciDevice != null) {
            biciDevice.removeListener(this);
            biciDevice = null;
        }
    }

    private void syncFiles(File headFile, File data) {
        // Cancelling the timeout first keeps it from marking the file 4 while it is being
        // imported.
        handler.removeCallbacks(finishRunnable);
        DeviceFile file = getCurrentFile();
        if (file == null) {
            return;
        }

        if (headFile == null ||
                data == null) {
            updateStatus(file.getId(), 4);
            return;
        }
        if (!headFile.exists() ||
                !data.exists()) {
            updateStatus(file.getId(), 4);
            return;
        }

        // One RideStats is kept across files and reset, so figures from an earlier record do not
        // carry into this one.
        if (calculator == null) {
            calculator = new RideStats();
        } else {
            calculator.reset();
        }

        try {
            // The header is imported before the points because importTrackPoints reads the Workout
            // that importWorkout saves; any IOException from either step marks the file 4.
            updateStatus(file.getId(), 2);
            importWorkout(file.getId(), headFile);
            importTrackPoints(file.getId(), data);
            updateStatus(file.getId(), 3);
        } catch (IOException e) {
            logError(e);
            updateStatus(file.getId(), 4);
        }
    }

    private void importWorkout(long fid, File file) throws IOException {
        // The header must be exactly 60 bytes; a short read returns without deleting or creating a
        // workout.
        byte[] buffer = new byte[60];
        FileInputStream in = new FileInputStream(file);
        int read;
        try {
            read = in.read(buffer);
        } finally {
            in.close();
        }
        if (read != buffer.length) {
            return;
        }
        BiciRideRecord ride = new BiciRideRecord(buffer);
        // The workout id is the device file id, so syncing a record again deletes and replaces the
        // earlier workout.
        Workout old = Workout.getById(fid);
        if (old != null) {
            old.delete();
        }
        Workout workout = new Workout();
        UUID uuid = UUID.randomUUID();
        workout.setUserId(App.getInstance().getCurrentUserId());
        workout.setId(fid);
        workout.setSport(3);
        workout.setUuid(uuid.toString());
        workout.setAvgSpeed(ride.getAvgSpeed());
        workout.setCalorie(ride.getCalorie());
        workout.setDuration(ride.getDuration());
        workout.setElevationGain(ride.getElevationGain());
        workout.setElevationLoss(ride.getElevationLoss());
        workout.setStartTime(ride.getStartTime());
        workout.setEndTime(ride.getEndTime());
        workout.setMaxSpeed(ride.getMaxSpeed());
        workout.setPauseDuration(ride.getPauseDuration());
        workout.setStartCadence(ride.getStartCadence());
        workout.setEndCadence(ride.getEndCadence());
        int startWheel = ride.getStartWheel();
        int endWheel = ride.getEndWheel();
        workout.setStartWheel(startWheel);
        workout.setEndWheel(endWheel);
        // 1.593 per wheel revolution
        float distance = ride.getDistance() * 1.593f;
        // If the header distance is zero or less, it falls back to the wheel counters when they
        // rise; for example start 100 and end 1100 give 1000 × 1.593 = 1593.
        if (distance <= 0.0f &&
                endWheel > 0 &&
                startWheel >= 0) {
            if (endWheel > startWheel) {
                distance = (endWheel - startWheel) * 1.593f;
            }
        }
        workout.setDistance(distance);
        workout.setLocSource(2);
        workout.setCadenceSource(1);
        workout.setTitle(SportTextFormatter.formatWorkoutTitle(App.getInstance(), workout));
        workout.save();
    }

    private void importTrackPoints(long fid, File file) throws IOException {
        Workout workout = Workout.getById(fid);
        if (workout == null) {
            return;
        }
            FileInputStream in = new FileInputStream(file);

            // Each record is 34 bytes and is read into the same buffer; index counts records and
            // is passed to BiciPoint.
            int length = 34;
            byte[] buffer = new byte[length];

            int index = 0;
            try {
            while (in.read(buffer) != -1) {
                BiciPoint point = new BiciPoint(buffer, index++);
                Trackpoint trackPoint = new Trackpoint();
                // Latitude and longitude are divided by 1,000,000 and altitude by 100; a point
                // that fails isValidTrackpoint keeps its altitude but gets position 0, 0.
                trackPoint.setLatitude(point.getLat() / 1000000f);
                trackPoint.setLongitude(point.getLon() / 1000000f);
                trackPoint.setAltitude(point.getAlt() / 100d);
                if (!AppUtils.isValidTrackpoint(trackPoint)) {
                    trackPoint.setLatitude(0);
                    trackPoint.setLongitude(0);
                }
                short wheel = point.getWheel();

                int wheelRpm = 0;
                double speed = 0;
                // wheel is taken as milliseconds per revolution, so wheel 500 gives 1000 / 500 = 2
                // revolutions per second, speed 2 × 1.593 = 3.186 and wheelRpm 60000 / 500 = 120;
                // zero or negative gives 0.
                if (wheel > 0) {
                    double wheelPerSec = 1000.0 / wheel;
                    speed = wheelPerSec * 1.593f;
                    wheelRpm = 60 * 1000 / wheel;
                }
                trackPoint.setSpeed(speed);
                trackPoint.setTime(point.getTimestamp());

                // Crank time is converted the same way and clamped to 0 to 256; crank 500 gives
                // 120, crank 200 gives 300 which is clamped to 256, and crank 0 gives 0.
                int cadence = point.getCrank() ==  0 ? 0 : 60 * 1000 / point.getCrank();
                if (cadence > 256) {
                    cadence = 256;
                }
                if (cadence < 0) {
                    cadence = 0;
                }
                trackPoint.setCadence(cadence);

                trackPoint.setSumCadence(point.getCumulativeCrank());
                trackPoint.setSumWheel(point.getCumulativeWheel());
                trackPoint.setWheelRpm(wheelRpm);
                trackPoint.setFlag(point.getFlag());
                trackPoint.setSource(2);

                trackPoint.setWorkoutId(fid);
                // calculator is never null here because syncFiles creates or resets it before
                // importing.
                calculator.addTrackpoint(trackPoint);
                addPoint(trackPoint);

                // A point with flag 2 writes the pending batch at once.
                if (point.getFlag() == 2) {
                    flushPoints();
                }
            }
            // Writes the last batch of fewer than 20 points.
            flushPoints();
            } finally {
                in.close();
            }

            // 更新统计数据
            workout.setMaxCadence(calculator.getMaxCadence());
            workout.setAvgCadence(calculator.getAvgCadenceOf(fid));
            workout.setUpDistance(calculator.getUpDistance());
            workout.setFlatDistance(calculator.getFlatDistance());
            workout.setDownDistance(calculator.getDownDistance());

            workout.setUpDuration(calculator.getUpDuration());
            workout.setFlatDuration(calculator.getFlatDuration());
            workout.setDownDuration(calculator.getDownDuration());

            workout.setElevationGain(calculator.getUpElevation());
            workout.setElevationLoss(calculator.getDownElevation());
            workout.setMaxGrade(calculator.getMaxGrade());
            workout.setMinGrade(calculator.getMinGrade());
            workout.setWorkStatus(32);
            workout.setSynchronise(true);
            workout.save();
    }

    private void flushPoints() {
        Trackpoint.savePoints(trackPoints);
        trackPoints.clear();
    }

    /**
     * Writes and empties the buffer each time it reaches 20 points.
     */
    private void addPoint(Trackpoint point) {
        trackPoints.add(point);
        if (trackPoints.size() >= 20) {
            Trackpoint.savePoints(trackPoints);
            trackPoints.clear();
        }
    }


    @Override
    public void onFileReady(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        String name = file.getName().toLowerCase();
        // The name is lower-cased first; "filelist" republishes the cached list, and "1234.l"
        // pairs with "1234.h" in the same folder, while any other name is ignored.
        if ("filelist".equalsIgnoreCase(name)) {
            publishFileList(listFiles());
        } else if (name.endsWith(".l")) {
            String head = name.substring(0, name.lastIndexOf("."));
            File headFile = new File(file.getParent(), head + ".h");
            syncFiles(headFile, file);
        }
    }

    @Override
    public void onProgress(int status, int state) {
        // For status 11, state 0 starts the two-second timeout and any other state marks the file
        // 4 at once.
        if (status == 11) {
            DeviceFile file = getCurrentFile();
            if (file == null) {
                return;
            }
            if (state == 0) {
                handler.postDelayed(finishRunnable, 2000);
            } else {
                updateStatus(file.getId(), 4);
            }
        }
    }

    @Override
    public void onStateChanged(int status, int state) {
        // Each status-11 update is reported as progress and restarts the two-second timeout.
        if (status == 11) {
            DeviceFile file = getCurrentFile();
            if (file != null) {
                handler.removeCallbacks(finishRunnable);
                updateProgress(file.getId(), state);
                handler.postDelayed(finishRunnable, 2000);
            }
        }
    }

    /**
     * Each cached entry's filename serves as id and name, and its create time is decoded from the
     * filename; a null cache list returns an empty list without publishing.
     */
    private List<DeviceFile> listFiles() {
        BiciFileCache cache = BiciFileCache.getInstance();
        List<BiciFile> list = cache.readFileList();
        List<DeviceFile> files = new ArrayList<>();
        if (list != null) {
            for (BiciFile f : list) {
                FitDeviceFile file = new FitDeviceFile();
                file.name = String.valueOf(f.getFilename());
                file.size = f.getSize();
                file.id = f.getFilename();
                file.createTime = BiciTimeCodec.decodeTime(f.getFilename());
                files.add(file);
            }
            publishFileList(files);
        }
        return files;
    }

    @Override
    public void delete(long id) {}

    @Override
    public String getFilePath(long id) {return null;}

    @Override
    public void onDataReceived(int status, byte[] bytes) {}

    @Override
    public void onConnectionStateChanged(SmartDevice smartDevice, int lastState, int newState) {}
}
