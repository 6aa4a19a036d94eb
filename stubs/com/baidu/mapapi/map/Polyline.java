// Stand-in for the Baidu Map SDK (com.baidu.mapapi): a line on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Overlay {
    List<LatLng> points;
    List<Integer> colors;
    int color, width;
    boolean dotted;

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }
}
