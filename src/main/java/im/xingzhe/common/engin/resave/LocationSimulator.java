/*
 * Reads the simulate file in batches of up to 50 parsed fixes and sends them out through a chain
 * of delayed posts, each fix shifted to the clock at which replay began. Replay starts only from
 * setLocationListener and stops once both listeners are removed; setBaiduListener just stores its
 * listener and coordinate type.
 */
package im.xingzhe.common.engin.resave;

import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;

import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CoordinateTransform;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Replays the simulate file as live fixes on the main looper, to a platform listener and
 * optionally a Baidu listener. The file is opened in the constructor, or when replay starts if it
 * could not be opened then.
 */
public class LocationSimulator {


    private static final String TAG = "LocSimulator";

    private static LocationSimulator instance;

    private RandomAccessFile reader;
    private LinkedList<Location> buffer;

    private LocationListener locationListener;
    private BDLocationListener baiduListener;

    private Location currentLocation;
    private long timeOffset;
    /**
     * wgs84 until setBaiduListener changes it; toBdLocation converts coordinates only for bd09ll
     * and gcj02.
     */
    private String coordType = "wgs84";

    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    public static boolean enabled = false;

    private Handler handler;

    public static LocationSimulator getInstance() {
        if (instance == null) {
            instance = new LocationSimulator();
        }
        return instance;
    }

    private LocationSimulator() {
        // Bound to the main looper, so every listener callback arrives on the main thread.
        handler = new Handler(Looper.getMainLooper());
        buffer = new LinkedList<>();
        openFile();
    }

    private boolean openFile() {
        try {
            reader = new RandomAccessFile(EnginUtil.getSimulateFile(), "r");
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false and changes nothing for null or for the listener already set; a different
     * listener replaces the old one and calls startReplay, which does nothing while a replay is
     * buffered.
     */
    public boolean setLocationListener(LocationListener listener) {
        if (listener == null || locationListener == listener) {
            return false;
        }
        locationListener = listener;
        startReplay();
        return true;
    }

    public void removeLocationListener() {
        locationListener = null;
        if (baiduListener == null) {
            stopReplay();
        }
    }

    /**
     * Returns false in every case; a null listener leaves both the listener and the coordinate
     * type unchanged.
     */
    public boolean setBaiduListener(String coordType, BDLocationListener listener) {
        if (listener != null) {
            this.coordType = coordType;
            baiduListener = listener;
        }
        return false;
    }

    public void removeBaiduListener() {
        baiduListener = null;
        if (locationListener == null) {
            stopReplay();
        }
    }

    /**
     * A non-empty buffer means a replay is already running, so a second start is a no-op.
     * Otherwise it rewinds, fills the buffer and sets timeOffset from the first fix: a file
     * starting at 1000 replayed at clock 51000 gives 50000, added to every fix as it is sent.
     */
    private void startReplay() {
        if (!buffer.isEmpty()) {
            return;
        }
        if (reader == null && !openFile()) {
            return;
        }
        // Drops posts left from an earlier run so two delivery chains never overlap.
        handler.removeCallbacksAndMessages(null);

        try {
            reader.seek(0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        fillBuffer();
        if (!buffer.isEmpty()) {
            currentLocation = buffer.poll();
            timeOffset = System.currentTimeMillis() - currentLocation.getTime();
            scheduleNext();
        }
    }

    private void stopReplay() {
        buffer.clear();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Refills when one fix or none is left, then posts delivery of currentLocation after half the
     * gap to the next fix, so playback runs at twice recorded speed: fixes 2000 ms apart arrive
     * 1000 ms apart. Each post calls scheduleNext again, and the chain stops when the file and
     * buffer are both used up.
     */
    private void scheduleNext () {
        if (buffer.size() <= 1) {
            fillBuffer();
        }

        if (buffer.isEmpty()) {
            return;
        }

        final Location next = buffer.poll();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The offset is added only at delivery, so the delay above compares raw file times
                // on both sides.
                currentLocation.setTime(currentLocation.getTime() + timeOffset);
                if (locationListener != null) {
                    locationListener.onLocationChanged(currentLocation);
                }
                if (baiduListener != null) {
                    baiduListener.onReceiveLocation(toBdLocation(currentLocation));
                }
                // Logs the fix that will be sent next, not the one just delivered.
                BikeLogger.logInfo(TAG, "loc: " + next.getLatitude() + "," + next.getLongitude());
                currentLocation = next;
                scheduleNext();
            }
        }, (next.getTime() - currentLocation.getTime()) / 2);
    }

    /**
     * Reads until 50 fixes are buffered or the file ends; a line that fails to parse is printed
     * and skipped without ending the read.
     */
    private void fillBuffer() {
        try {
            while (buffer.size() < 50) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                try {
                    buffer.add(parseLine(line));
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the nine fields GpsPointWriter writes, with column 7 as the provider; an empty
     * numeric field becomes 0, and a line with too few columns throws
     * ArrayIndexOutOfBoundsException, which fillBuffer catches.
     */
    private Location parseLine(String line) {
        String[] content = line.split(",");
        Location location = new Location(content[7]);
        location.setTime(parseTimeValue(content[0]));
        location.setLatitude(parseDoubleValue(content[1]));
        location.setLongitude(parseDoubleValue(content[2]));
        location.setAltitude(parseDoubleValue(content[3]));
        location.setAccuracy(parseFloatValue(content[4]));
        location.setSpeed(parseFloatValue(content[5]));
        location.setBearing(parseFloatValue(content[6]));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            location.setElapsedRealtimeNanos(parseTimeValue(content[8]));
        }
        return location;
    }

    /**
     * Builds a Baidu fix typed as GPS, with the time as local date-time text, accuracy as radius
     * and bearing as direction; any coordinate type other than bd09ll or gcj02 passes the position
     * through unchanged.
     */
    private BDLocation toBdLocation(Location location) {
        BDLocation bdLocation = new BDLocation();
        bdLocation.setTime(timeFormat.format(new Date(location.getTime())));
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        switch (coordType) {
            case "bd09ll":
                latLng = CoordinateTransform.toGpsCoordinate(latLng);
                break;
            case "gcj02":
                latLng = CoordinateTransform.toGcj02(latLng);
                break;
            default:
                break;
        }
        bdLocation.setLatitude(latLng.latitude);
        bdLocation.setLongitude(latLng.longitude);
        bdLocation.setSpeed(location.getSpeed());
        bdLocation.setDirection(location.getBearing());
        bdLocation.setRadius(location.getAccuracy());
        bdLocation.setLocType(BDLocation.TypeGpsLocation);
        return bdLocation;
    }

    private Long parseTimeValue(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0L;
        }
        return Long.parseLong(time);
    }

    private Float parseFloatValue(String content) {
        if (TextUtils.isEmpty(content)) {
            return 0f;
        }
        return Float.parseFloat(content);
    }

    private Double parseDoubleValue(String content) {
        if (TextUtils.isEmpty(content)) {
            return 0d;
        }
        return Double.parseDouble(content);
    }
}
