// Stand-in for the Baidu Map SDK (com.baidu.mapapi): a point marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public final class Marker extends Overlay {
    LatLng position;
    ArrayList<BitmapDescriptor> icons = new ArrayList<>();
    float anchorX = 0.5f, anchorY = 1f;
    int period = 20;
    String title;

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * A null icon is stored here; the Baidu SDK throws IllegalArgumentException.
     */
    public void setIcon(BitmapDescriptor icon) {
        icons = new ArrayList<>();
        icons.add(icon);
    }

    public void setIcons(ArrayList<BitmapDescriptor> icons) {
        this.icons = new ArrayList<>(icons);
    }

    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }
}
