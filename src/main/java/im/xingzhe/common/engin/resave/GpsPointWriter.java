/*
 * Lazily created singleton that writes one comma-separated line per location fix to the simulate
 * file, which LocationSimulator parses back. Callers call start, then any number of writePoint
 * calls, then stop; while not started, writePoint writes nothing and returns false. The three
 * writePoint overloads differ only in how they pull the nine fields out of their source type, and
 * all of them share the one writer and flag.
 */
package im.xingzhe.common.engin.resave;

import android.location.Location;
import android.os.Build;

import im.xingzhe.calc.data.LocationPoint;
import im.xingzhe.model.database.Trackpoint;

import java.io.FileWriter;
import java.io.IOException;

public class GpsPointWriter {

    private static GpsPointWriter instance;
    private FileWriter writer;
    private boolean writing;

    public static GpsPointWriter getInstance() {
        if (instance == null) {
            instance = new GpsPointWriter();
        }
        return instance;
    }

    private GpsPointWriter() {

    }

    /**
     * With writing false no file is opened and the call still returns true; with writing true the
     * simulate file is opened for append or truncation, and a failed open returns false while the
     * writing flag stays set.
     */
    public boolean start(boolean writing, boolean append) {
        this.writing = writing;
        if (this.writing) {
            try {
                this.writer = new FileWriter(EnginUtil.getSimulateFile(), append);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true whenever a writer is open, even if the write threw, since the IOException is
     * only printed; flushing each line keeps the file readable while it grows.
     */
    public boolean writePoint(LocationPoint locationPoint) {
        if (writing && writer != null) {
            try {
                writer.write(formatCalcPoint(locationPoint));
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    public boolean writePoint(Location location) {
        if (writing && writer != null) {
            try {
                writer.write(formatLocation(location));
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    public boolean writePoint(Trackpoint trackpoint) {
        if (writing && writer != null) {
            try {
                writer.write(formatTrackpoint(trackpoint));
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true only when an open writer was flushed and closed; finally clears the writer even
     * when close fails, so later writePoint calls return false until start runs again.
     */
    public boolean stop() {
        writing = false;
        if (writer != null) {
            try {
                writer.flush();
                writer.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                writer = null;
            }
        }
        return false;
    }

    /**
     * The last field is the point time times 1000, so a time of 1500 is written as 1500000 in the
     * column read back as elapsed nanos.
     */
    private String formatCalcPoint(LocationPoint locationPoint) {
        return formatLine(
                locationPoint.getTime(),
                locationPoint.getLatitude(),
                locationPoint.getLongitude(),
                locationPoint.getAltitude(),
                locationPoint.getAccuracy(),
                locationPoint.getSpeed(),
                locationPoint.getBearing(),
                "GpsPoint",
                String.valueOf(locationPoint.getTime() * 1000L)
        );
    }

    private String formatTrackpoint(Trackpoint trackpoint) {
        return formatLine(
                trackpoint.getTime(),
                trackpoint.getLatitude(),
                trackpoint.getLongitude(),
                trackpoint.getAltitude(),
                trackpoint.getAccuracy(),
                trackpoint.getSpeed(),
                trackpoint.getBearing(),
                "Workout",
                String.valueOf(trackpoint.getTime() * 1000L)
        );
    }

    /**
     * Uses the fix's own provider name and, from API 17 on, its elapsed realtime nanos; on older
     * versions that last field is left empty.
     */
    private String formatLocation(Location location) {
        return formatLine(
                location.getTime(),
                location.getLatitude(),
                location.getLongitude(),
                location.getAltitude(),
                location.getAccuracy(),
                location.getSpeed(),
                location.getBearing(),
                location.getProvider(),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                        ? String.valueOf(location.getElapsedRealtimeNanos()) : ""
        );
    }

    /**
     * Field order is time, latitude, longitude, altitude, accuracy, speed, bearing, provider,
     * elapsed nanos, then a newline, e.g. 1000,30.5,120.1,12.0,5.0,3.2,90.0,gps,1000000;
     * LocationSimulator reads columns 0 to 8 in this order, so both must change together.
     */
    private String formatLine(long time, double latitude, double longitude,
                              double altitude, double accuracy, double speed,
                              double bearing, String provider, String elapsedNanos
    ) {
        return new StringBuilder()
                .append(time).append(",")
                .append(latitude).append(",")
                .append(longitude).append(",")
                .append(altitude).append(",")
                .append(accuracy).append(",")
                .append(speed).append(",")
                .append(bearing).append(",")
                .append(provider).append(",")
                .append(elapsedNanos)
                .append("\n")
                .toString();
    }
}
