/*
 * Holds one route segment and writes it in the record layout RouteFile.write expects for each
 * segment, with coordinates scaled by RouteFile.writeLatLng.
 */
package im.xingzhe.nav.binary;

import com.baidu.mapapi.model.LatLng;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 线路中的一段：起止点、距离（米）、转向类型（Route.TURN_TYPE_*）与折线
 */
public class RouteSegment {

    private final LatLng start;
    private final LatLng end;
    private final int distance;
    private final int maneuver;
    private final List<LatLng> path;

    public RouteSegment(LatLng start, LatLng end, int distance, int maneuver, List<LatLng> path) {
        this.start = start;
        this.end = end;
        this.distance = distance;
        this.maneuver = maneuver;
        this.path = path;
    }

    /**
     * start, end, distance (int), maneuver (byte), path point count (int) and the points.
     */
    void write(DataOutputStream output) throws IOException {
        RouteFile.writeLatLng(output, start.latitude, start.longitude);
        RouteFile.writeLatLng(output, end.latitude, end.longitude);
        output.writeInt(distance);
        // writeByte keeps only the low 8 bits of maneuver, so the value must fit in a byte; 257
        // would be read back as 1.
        output.writeByte(maneuver);
        // A null path is written as a count of zero with no points after it.
        int size = path != null ? path.size() : 0;
        output.writeInt(size);
        for (int i = 0; i < size; i++) {
            RouteFile.writeLatLng(output, path.get(i).latitude, path.get(i).longitude);
        }
    }
}
