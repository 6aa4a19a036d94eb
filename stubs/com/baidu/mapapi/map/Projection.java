// Stand-in for the Baidu Map SDK (com.baidu.mapapi): converts between screen pixels and
// coordinates for the current map status (spherical Mercator, 2^(18-zoom) metres per pixel,
// centred in the padded view, turned by the map rotation).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private static final double R = 6378137;
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    static double[] mercator(LatLng p) {
        double lat = Math.max(-85.05, Math.min(85.05, p.latitude));
        return new double[]{R * Math.toRadians(p.longitude), R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2))};
    }

    private double[] frame() {
        MapStatus s = map.getMapStatus();
        int[] pad = map.padding;
        return new double[]{(pad[0] + map.view.getWidth() - pad[2]) / 2.0, (pad[1] + map.view.getHeight() - pad[3]) / 2.0,
                Math.pow(2, 18 - s.zoom), Math.toRadians(s.rotate)};
    }

    public LatLng fromScreenLocation(Point point) {
        double[] f = frame(), c = mercator(map.getMapStatus().target);
        double dx = (point.x - f[0]) * f[2], dy = (f[1] - point.y) * f[2];
        double x = c[0] + dx * Math.cos(f[3]) - dy * Math.sin(f[3]);
        double y = c[1] + dx * Math.sin(f[3]) + dy * Math.cos(f[3]);
        return new LatLng(Math.toDegrees(2 * Math.atan(Math.exp(y / R)) - Math.PI / 2), Math.toDegrees(x / R));
    }

    public Point toScreenLocation(LatLng latLng) {
        double[] f = frame(), c = mercator(map.getMapStatus().target), p = mercator(latLng);
        double dx = p[0] - c[0], dy = p[1] - c[1];
        double sx = dx * Math.cos(f[3]) + dy * Math.sin(f[3]), sy = -dx * Math.sin(f[3]) + dy * Math.cos(f[3]);
        return new Point((int) Math.round(f[0] + sx / f[2]), (int) Math.round(f[1] - sy / f[2]));
    }
}
