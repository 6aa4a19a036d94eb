/*
 * Assembles workout samples from GPS fixes, wired and ANT sensor notifications, a step counter and
 * commands sent by a cycling controller device. Listener objects held in fields write the newest
 * location, CalcState and CalcOptions into shared fields. getSourcePoint compares those fields
 * with the last sample and builds a new WorkoutSample only when one of them differs. Controller
 * commands of data type 5 are throttled and turned into a complete latestPoint, which is guarded
 * by the instance lock. Callers start and stop each source with the paired start and stop methods,
 * and reset clears all shared state, filters and counters.
 */
package im.xingzhe.calc.display;

import android.location.GpsStatus;

import im.xingzhe.App;
import im.xingzhe.calc.analysis.CadenceCalc;
import im.xingzhe.calc.analysis.HeartrateCalc;
import im.xingzhe.calc.data.CalcOptions;
import im.xingzhe.calc.data.CalcState;
import im.xingzhe.calc.data.LocationPoint;
import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.ant.AntDeviceRegistry;
import im.xingzhe.lib.devices.api.DeviceHub;
import im.xingzhe.lib.devices.api.DeviceStateListener;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.bici.BiciController;
import im.xingzhe.lib.devices.bici.cmd.CyclingCMD;
import im.xingzhe.lib.devices.manager.CharacteristicDispatcher;
import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.lib.devices.notify.MultiFieldNotifyHandler;
import im.xingzhe.lib.devices.notify.PrimaryIntNotifyHandler;
import im.xingzhe.lib.devices.notify.SecondaryIntNotifyHandler;
import im.xingzhe.lib.devices.utils.AntUtils;
import im.xingzhe.lib.devices.utils.DeviceFinder;
import im.xingzhe.settings.StepCounterManager;
import im.xingzhe.settings.SystemLocationManager;
import im.xingzhe.util.BikeLogger;

public class SourcePointManager {

    /**
     * Minimum gap between accepted controller commands: 5000 ms when App reports isSuperVersion,
     * otherwise 60000 ms. See handleCyclingCmd.
     */
    private static final int fastIntervalMs = 5000;
    private static final int slowIntervalMs = 60000;
    /**
     * volatile, so the double-checked test in getInstance sees a fully constructed object when
     * another thread created it.
     */
    private static volatile SourcePointManager instance = null;
    /**
     * Offset passed to startCounting. On each step, pointSequence becomes baseSequence plus the
     * step counter value, e.g. base 10 and counter 3 give 13.
     */
    private int baseSequence;
    private int pointSequence;


    /**
     * Newest readings written by the listeners. Null means there is no current reading, and
     * isPointChanged skips null fields when comparing.
     */
    private CalcState wheelData;
    private CalcOptions heartData;
    private LocationPoint gpsPoint;
    /**
     * Last sample handed out by getSourcePoint; it is reused for as long as none of the current
     * readings differ from it.
     */
    private WorkoutSample sourcePoint;
    /**
     * Sample built from a controller command. It is written and read under the instance lock.
     */
    private WorkoutSample latestPoint;

    /**
     * Time in ms of the last accepted controller command. The value 0 lets the first command pass
     * the throttle.
     */
    private long lastCmdTime = 0L;

    /**
     * Created when a device of a matching type connects and dropped when it disconnects. While a
     * filter is null, its readings are stored unfiltered.
     */
    private CadenceCalc wheelFilter;
    private HeartrateCalc heartFilter;

    private SourcePointManager() {}

    public static SourcePointManager getInstance() {
        // The unlocked null test avoids taking the class lock on every call. The second test
        // inside the lock stops two racing threads from each creating an instance.
        if (instance == null)
            synchronized (SourcePointManager.class) {
                if (instance == null) {
                    instance = new SourcePointManager();
                }
            }
        return instance;
    }

    public static void releaseInstance() {
        if (instance != null) {
            // reset runs before the reference is cleared, so listeners are detached and the step
            // counter is destroyed even though the next getInstance builds a fresh object.
            instance.reset();
            instance = null;
        }
    }

    /**
     * Clears readings and both cached samples, and resets the filters without dropping them. It
     * also detaches the controller listener and destroys the step counter.
     */
    public void reset() {
        gpsPoint = null;
        wheelData = null;
        heartData = null;
        sourcePoint = null;
        latestPoint = null;
        if (wheelFilter != null) {
            wheelFilter.reset();
        }
        if (heartFilter != null) {
            heartFilter.reset();
        }
        BiciController cyclingManager = getCyclingManager();
        if (cyclingManager != null) {
            cyclingManager.removeListener(cyclingCmdListener);
        }
        StepCounterManager.destroy();
        pointSequence = 0;
        baseSequence = 0;
        // Zeroing lastCmdTime means the next controller command is accepted immediately.
        lastCmdTime = 0L;
    }

    public boolean startLocation() {
        // The GPS callback is added only when the location manager reports a successful start. On
        // failure nothing is registered and false is returned.
        if (SystemLocationManager.getInstance().start()) {
            SystemLocationManager.getInstance().addCallback(gpsListener);
            return true;
        }
        return false;
    }

    public void stopLocation() {
        // The callback is removed before stop and destroy, so no late fix can rewrite gpsPoint.
        // gpsPoint is then cleared, so change detection ignores GPS.
        SystemLocationManager.getInstance().removeCallback(gpsListener);
        SystemLocationManager.getInstance().stop();
        SystemLocationManager.destroy();
        gpsPoint = null;
    }

    public void startDevices() {
        DeviceHub deviceManager = DeviceConfig.getDeviceManager();
        BiciController cyclingManager = getCyclingManager();
        if (cyclingManager != null) {
            cyclingManager.addListener(cyclingCmdListener);
        }
        if (deviceManager != null) {
            deviceManager.addListener(deviceListener);
        }
        // The same listener objects serve both the characteristic dispatcher, under keys 2, 3 and
        // 16, and the ANT registry. The ANT registry is used only when ANT is ready.
        CharacteristicDispatcher.getInstance().register(2, cadenceListener);
        CharacteristicDispatcher.getInstance().register(3, bleHeartListener);
        CharacteristicDispatcher.getInstance().register(16, heartListener);
        if (AntUtils.isAntReady(App.getInstance())) {
            AntDeviceRegistry.getInstance().addListener(cadenceListener);
            AntDeviceRegistry.getInstance().addListener(bleHeartListener);
        }
    }

    public void stopDevices() {
        DeviceHub deviceManager = DeviceConfig.getDeviceManager();
        if (deviceManager != null) {
            deviceManager.removeListener(deviceListener);
        }
        // Releases the dispatcher and resets the ANT registry as a whole rather than unregistering
        // each listener.
        CharacteristicDispatcher.release();
        AntDeviceRegistry.reset();
    }

    public boolean startCounting(int basePoint) {
        // The sequence counters are reset only after the step counter starts. A failed start
        // leaves baseSequence and pointSequence as they were.
        if (StepCounterManager.getInstance().start()) {
            baseSequence = basePoint;
            pointSequence = 0;
            StepCounterManager.getInstance().addListener(altitudeListener);
            return true;
        }
        return false;
    }

    public void stopCounting() {
        StepCounterManager.getInstance().stop();
        StepCounterManager.getInstance().removeListener(altitudeListener);
    }

    public boolean hasLatestPoint() {
        return latestPoint != null;
    }

    /**
     * Replaces the cached sample. The next getSourcePoint compares the current readings against
     * this one.
     */
    public void setSourcePoint(WorkoutSample point) {
        this.sourcePoint = point;
    }

    public WorkoutSample getSourcePoint() {
        BikeLogger.logVerbose("zdf", "[SourcePointManager] getSourcePoint, sourcePoint = " + sourcePoint);
        // An unchanged cached sample is marked active and returned as is. A freshly built sample
        // is returned without setActive being called.
        if (!isPointChanged(sourcePoint)) {
            if (sourcePoint != null) {
                sourcePoint.setActive(true);
            }
            return sourcePoint;
        }
        BikeLogger.logVerbose("zdf", "[SourcePointManager] getSourcePoint, Point Changed");
        // A new object is created rather than mutating the old one, so callers holding the
        // previous sample keep its values.
        sourcePoint = new WorkoutSample();
        sourcePoint.setGps(gpsPoint);
        sourcePoint.setCadence(wheelData);
        sourcePoint.setHeartRate(heartData);
        sourcePoint.setLapIndex(pointSequence);
        return sourcePoint;
    }

    public synchronized WorkoutSample getLatestPoint() {
        return latestPoint;
    }

    private void setGpsData(LocationPoint gps) {
        this.gpsPoint = gps;
    }

    private void setWheelData(CalcState wheelData) {
        this.wheelData = wheelData;
    }

    private void setHeartData(CalcOptions heartData) {
        this.heartData = heartData;
    }

    private BiciController getCyclingManager() {
        return DeviceFinder.findBiciDevice();
    }

    /**
     * For each reading, a non-null current value that is not equal to the sample's counterpart
     * means the point changed; null current values are skipped. With a null sample the sequence is
     * compared with -1. For example, a null sample with pointSequence 0 counts as changed.
     */
    private boolean isPointChanged(WorkoutSample point) {
        LocationPoint gps = null;
        CalcState wheel = null;
        CalcOptions heart = null;
        int seq = -1;
        if (point != null) {
            gps = point.getGps();
            wheel = point.getCadence();
            heart = point.getHeartRate();
            seq = point.getLapIndex();
        }
        if (gpsPoint != null) {
            if (!gpsPoint.equals(gps)) {
                return true;
            }
        }
        if (wheelData != null) {
            if (!wheelData.equals(wheel)) {
                return true;
            }
        }
        if (heartData != null) {
            if (!heartData.equals(heart)) {
                return true;
            }
        }
        return pointSequence != seq;
    }

    private DeviceStateListener deviceListener = new DeviceStateListener() {
        @Override
        public void onConnectionStateChanged(SmartDevice device, int newState, int prevState) {
            // Only states 2 and 4 are acted on; every other transition is ignored.
            switch (newState) {
                case 2:
                    onDeviceConnected(device);
                    break;
                case 4:
                    onDeviceDisconnected(device);
                    break;
                default:
                    break;
            }
        }

        public void onDeviceConnected(SmartDevice device) {
            BikeLogger.logVerbose("zdf", "[SourcePointManager] onDeviceConnected, type = " + device.getType());
            switch (device.getType()) {
                case 3:
                case 16:
                    // The filter is created only once per type group. Repeat connections keep the
                    // existing filter, and stale data is dropped only when the filter is first
                    // created.
                    if (heartFilter == null) {
                        heartData = null;
                        heartFilter = new HeartrateCalc();
                    }
                    break;
                case 2:
                case 6:
                    if (wheelFilter == null) {
                        wheelFilter = new CadenceCalc();
                        wheelData = null;
                    }
                    break;
                case 1:
                    BiciController cyclingManager = getCyclingManager();
                    if (cyclingManager != null) {
                        cyclingManager.addListener(cyclingCmdListener);
                    }
                    break;
                default:
                    break;
            }
        }

        public void onDeviceDisconnected(SmartDevice device) {
            BikeLogger.logVerbose("zdf", "[SourcePointManager] onDeviceDisconnected, type = " + device.getType());
            DeviceHub manager = DeviceManager2.getDeviceManager();
            switch (device.getType()) {
                case 2:
                case 6:
                    if (manager != null) {
                        // Wheel state is kept while the hub still reports a connected device of
                        // type 2. Losing a type 6 device therefore does not clear data that a type
                        // 2 device still feeds.
                        if (manager.hasConnectedDevice(2)) {
                            break;
                        }
                    }
                    wheelData = null;
                    if (sourcePoint != null) {
                        // Writes the current fix back into the cached sample. The readings are not
                        // compared here.
                        if (gpsPoint != null) {
                            sourcePoint.setGps(gpsPoint);
                        }
                    }
                    if (wheelFilter != null) {
                        wheelFilter.reset();
                        wheelFilter = null;
                    }
                    break;
                case 3:
                case 16:
                    heartData = null;
                    if (heartFilter != null) {
                        heartFilter.reset();
                        heartFilter = null;
                    }
                    break;
                case 1:
                    BiciController cyclingManager = getCyclingManager();
                    if (cyclingManager != null) {
                        cyclingManager.removeListener(cyclingCmdListener);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private MultiFieldNotifyHandler cadenceListener = new CadenceListener();
    private SecondaryIntNotifyHandler bleHeartListener = new ExternalHeartRateListener();
    private PrimaryIntNotifyHandler heartListener = new HeartRateListener();

    private class CadenceListener extends MultiFieldNotifyHandler implements AntDeviceRegistry.DataListener {

        @Override
        public void onExtendedDataReceived(int deviceType, int vrevFine, int vtimeFine, int crevFine, int ctimeFine, int devStatus, int reconnCount) {
            BikeLogger.logVerbose("zdf", "onCadenceData, sumWheel = " + vrevFine +
                    ", wheelTime = " + vtimeFine + ", sumCadence = " + crevFine +
                    ", cadenceTime = " + ctimeFine + ", pressure = " + devStatus +
                    ", temperature = " + reconnCount);
            // Raw notification values are copied unchanged into the CalcState setters. Only the
            // preset is derived, from deviceType: 6 gives 4, 1 gives 1, 11 gives 3, 12 gives 5,
            // and any other gives 2.
            CalcState data = new CalcState();
            data.setHeight(vrevFine);
            data.setWeight(vtimeFine);
            data.setAge(crevFine);
            data.setSex(ctimeFine);
            data.setLevel(devStatus);
            data.setFlags(reconnCount);
            if (deviceType == 6) {
                data.setPreset(4);
            } else if (deviceType == 1) {
                data.setPreset(1);
            } else if (deviceType == 11){
                data.setPreset(3);
            } else if (deviceType == 12) {
                data.setPreset(5);
            } else {
                data.setPreset(2);
            }
            // With no filter, every reading is stored. With a filter, a reading is stored only
            // when update returns true; otherwise the previous wheelData stays.
            if (wheelFilter == null || wheelFilter.update(data)) {
                setWheelData(data);
            }
        }

        @Override
        public void onDataReceived(int deviceType, int sensor, int sublevel) {
            // This shorter form bypasses wheelFilter, uses preset 2 and always replaces wheelData.
            CalcState data = new CalcState();
            data.setThreshold(sensor);
            data.setCalibration((double) sublevel);
            data.setPreset(2);
            setWheelData(data);
        }
    }

    private class HeartRateListener extends PrimaryIntNotifyHandler {

        @Override
        public void onIntValue(int deviceType, int heartrate) {
            BikeLogger.logVerbose("zdf", "onHeartrate, heartrate = " + heartrate);
            CalcOptions data = new CalcOptions();
            data.setStatus(heartrate);
            data.setMode(2);
            // The filter is applied to the object in place. The reading is stored whether or not a
            // filter exists.
            if (heartFilter != null) heartFilter.applyHeartrate(data);
            setHeartData(data);
        }
    }

    private class ExternalHeartRateListener extends SecondaryIntNotifyHandler implements AntDeviceRegistry.ValueListener {

        @Override
        public void onValueChanged(int deviceType, int value) {
            BikeLogger.logVerbose("zdf", "onHeartrate, heartrate = " + value);
            CalcOptions data = new CalcOptions();
            data.setStatus(value);
            // Mode depends on deviceType: 1 gives 1, 11 gives 3, 12 gives 4, and any other gives
            // 2.
            if (deviceType == 1) {
                data.setMode(1);
            } else if (deviceType == 11) {
                data.setMode(3);
            } else if (deviceType == 12) {
                data.setMode(4);
            } else {
                data.setMode(2);
            }
            if (heartFilter != null) {
                heartFilter.applyHeartrate(data);
            }
            setHeartData(data);
        }
    }

    private StepCounterManager.StepListener altitudeListener = new StepCounterManager.StepListener() {
        @Override
        public void onStep(int counter) {
            // Runs on each step-counter callback. The counter is added to the base rather than
            // accumulated, so a repeated counter value yields the same sequence.
            pointSequence = baseSequence + counter;
        }
    };

    private SystemLocationManager.LocationCallback gpsListener = new SystemLocationManager.LocationCallback() {
        @Override
        public void onLocationUpdate(LocationPoint location) {
            setGpsData(location);
        }

        @Override
        public void onGpsStatusChanged(int state, GpsStatus status) {

        }
    };

    private BiciController.Listener cyclingCmdListener = new BiciController.Listener() {
        @Override
        public void onProgress(int current, int total) {

        }

        @Override
        public void onDataReceived(int dataType, byte[] data) {
            // Only data type 5 is parsed as a CyclingCMD. Other payloads are ignored.
            if (dataType == 5) {
                handleCyclingCmd(new CyclingCMD(data));
            }
        }

        @Override
        public void onFileReady(String filePath) {

        }

        @Override
        public void onStateChanged(int state, int flag) {

        }

        @Override
        public void onConnectionStateChanged(SmartDevice device, int newState, int prevState) {

        }
    };

    public void handleCyclingCmd(CyclingCMD cyclingCmd) {
        int intervalMs = App.getInstance().isSuperVersion() ? fastIntervalMs : slowIntervalMs;
        // Commands are dropped until the interval has passed. For example, with the 60000 ms
        // interval, a command 45000 ms after the last accepted one is ignored and one at 61000 ms
        // is handled.
        if (System.currentTimeMillis() - lastCmdTime < intervalMs) {
            return;
        }
        // The timestamp is updated before building. A command that buildLatestPoint then rejects
        // still starts a new interval, and the heartbeat is still sent.
        lastCmdTime = System.currentTimeMillis();
        buildLatestPoint(cyclingCmd);
        App.getInstance().sendHeartbeat(false);
    }

    private void buildLatestPoint(CyclingCMD data) {

        // Commands with no positive cumulative wheel count leave latestPoint unchanged.
        if (data == null || data.getCumulativeWheel() <= 0) {
            return;
        }

        long time = System.currentTimeMillis();
        // Coordinates arrive as integers scaled by one million, so 31234567 becomes 31.234567.
        // Altitude is divided by 100, so 1250 becomes 12.5.
        double lat = data.getLatitude() * 1.0 / 1000000;
        double lng = data.getLongitude() * 1.0 / 1000000;
        double altitude = data.getAltitude() / 100.0;
        int sumCrank = data.getCumulativeCrank();
        int sumWheel = data.getCumulativeWheel();
        short wheelPeriod = data.getWheel();
        short crankPeriod = data.getCrank();
        int energy = data.getDuration();
        // Distance is scaled by 1.593 and truncated, e.g. 100 becomes 159.
        int distance = (int)(data.getDistance() * 1.593f);
        byte hr = data.getHeartRate();
        data.getFlag();

        // Rates are 60000 divided by the period. A crank period of 600 gives 100 and a wheel
        // period of 500 gives 120. A zero or negative period gives 0 instead of dividing by zero.
        int cadenceRpm = crankPeriod <= 0 ? 0 : (1000 * 60) / crankPeriod;
        int wheelRpm = wheelPeriod <= 0 ? 0 : (1000 * 60) / wheelPeriod;
        final double wheelSpeed;
        if (wheelPeriod <= 0) {
            wheelSpeed = 0.0;
        } else {
            // Computed in float before widening to double. For example, period 500 gives 1000/500
            // × 1.593 ≈ 3.186, subject to float rounding.
            wheelSpeed = 1000.0f / wheelPeriod * 1.593f;
        }

        // Caps the crank rate. A crank period of 100 gives 600, which is stored as 256.
        if (cadenceRpm > 256) {
            cadenceRpm = 256;
        }
        if (cadenceRpm < 0) {
            cadenceRpm = 0;
        }

        LocationPoint aGpsPoint = new LocationPoint();
        aGpsPoint.setLatitude(lat);
        aGpsPoint.setLongitude(lng);
        aGpsPoint.setAltitude(altitude);
        aGpsPoint.setTime(time);
        aGpsPoint.setSpeed(data.getSpeed());
        aGpsPoint.setStatus(2);

        CalcState aWheelData = new CalcState();
        aWheelData.setHeight(sumWheel);
        aWheelData.setAge(sumCrank);
        aWheelData.setThreshold(cadenceRpm);
        aWheelData.setZone(wheelRpm);
        aWheelData.setCalibration(wheelSpeed);
        aWheelData.setCounter(energy);
        aWheelData.setIndex(distance);
        aWheelData.setPreset(1);

        CalcOptions aHeartData = new CalcOptions();
        aHeartData.setStatus(hr);
        aHeartData.setMode(1);

        // All parts are built in locals first, and the new sample is published in one locked step.
        // Because getLatestPoint locks the same instance, readers never see a half-filled
        // latestPoint.
        synchronized (this) {
            latestPoint = new WorkoutSample();
            latestPoint.setGps(aGpsPoint);
            latestPoint.setCadence(aWheelData);
            latestPoint.setHeartRate(aHeartData);
            latestPoint.setSpeed(wheelSpeed);
        }
    }


}
