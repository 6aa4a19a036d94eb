package im.xingzhe.nav.binary;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 路书点：经纬度与海拔（米）
 */
public class GeoPoint2 {

    private final double latitude;
    private final double longitude;
    private final short altitude;

    public GeoPoint2(double latitude, double longitude, short altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    /**
     * Writes latitude and longitude as ints in 1e-6 degrees, then the altitude.
     */
    void write(DataOutputStream output) throws IOException {
        RouteFile.writeLatLng(output, latitude, longitude);
        output.writeShort(altitude);
    }
}
