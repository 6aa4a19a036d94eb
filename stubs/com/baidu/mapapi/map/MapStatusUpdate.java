// Stand-in for the Baidu Map SDK (com.baidu.mapapi): a change to the map camera.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    MapStatus status;
    LatLng target;
    float zoom = Float.NaN;
    float zoomBy;
    LatLngBounds bounds;

    MapStatusUpdate() {
    }

    MapStatus apply(BaiduMap map, MapStatus cur) {
        if (status != null) {
            return new MapStatus(status.target != null ? status.target : cur.target, status.zoom, status.rotate, status.overlook);
        }
        LatLng t = target != null ? target : cur.target;
        float z = Float.isNaN(zoom) ? cur.zoom + zoomBy : zoom;
        if (bounds != null) {
            t = bounds.getCenter();
            int w = map.view.getWidth() - map.padding[0] - map.padding[2];
            int h = map.view.getHeight() - map.padding[1] - map.padding[3];
            if (w > 0 && h > 0) {
                double[] ne = Projection.mercator(bounds.northeast), sw = Projection.mercator(bounds.southwest);
                double mpp = Math.max((ne[0] - sw[0]) / w, (ne[1] - sw[1]) / h);
                if (mpp > 0) z = (float) (18 - Math.log(mpp) / Math.log(2));
            }
        }
        return new MapStatus(t, z, cur.rotate, cur.overlook);
    }
}
