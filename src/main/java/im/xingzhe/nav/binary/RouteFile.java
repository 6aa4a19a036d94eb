/*
 * Serializes a route into a big-endian binary stream: write emits the fixed header, then hands
 * each RouteSegment and GeoPoint2 to its own write, and each of those writes coordinates through
 * writeLatLng. Segments and points are written from whatever lists were set last; both lists are
 * empty by default.
 */
package im.xingzhe.nav.binary;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 导出到码表的二进制线路文件 (.ro)。Big-endian layout: magic "XZRO", version (int), route id
 * (long), segment count (int) and the segments, point count (int) and the points.
 */
public class RouteFile {

    private static final int MAGIC = 0x585A524F; // "XZRO"

    private final long id;
    private final int version;
    private List<RouteSegment> segments = new ArrayList<>();
    private List<GeoPoint2> points = new ArrayList<>();

    public RouteFile(long id, int version) {
        this.id = id;
        this.version = version;
    }

    public void setSegments(List<RouteSegment> segments) {
        this.segments = segments;
    }

    public void setPoints(List<GeoPoint2> points) {
        this.points = points;
    }

    public void write(DataOutputStream output) throws IOException {
        output.writeInt(MAGIC);
        output.writeInt(version);
        output.writeLong(id);
        output.writeInt(segments.size());
        for (RouteSegment segment : segments) {
            segment.write(output);
        }
        output.writeInt(points.size());
        for (GeoPoint2 point : points) {
            point.write(output);
        }
    }

    /**
     * Each coordinate is scaled by 1e6 and rounded, so latitude 39.9042 gives 39904200; Math.round
     * yields a long, which is narrowed to the int that is written.
     */
    static void writeLatLng(DataOutputStream output, double latitude, double longitude) throws IOException {
        output.writeInt((int) Math.round(latitude * 1E6));
        output.writeInt((int) Math.round(longitude * 1E6));
    }
}
