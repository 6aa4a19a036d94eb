// Stand-in for the Baidu Map SDK (com.baidu.mapapi): a latitude/longitude rectangle.
package com.baidu.mapapi.model;

public final class LatLngBounds {
    public final LatLng northeast;
    public final LatLng southwest;

    LatLngBounds(LatLng northeast, LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public LatLng getCenter() {
        return new LatLng((northeast.latitude + southwest.latitude) / 2, (northeast.longitude + southwest.longitude) / 2);
    }

    public static final class Builder {
        private double north, south, east, west;
        private boolean empty = true;

        public Builder include(LatLng p) {
            north = empty ? p.latitude : Math.max(north, p.latitude);
            south = empty ? p.latitude : Math.min(south, p.latitude);
            east = empty ? p.longitude : Math.max(east, p.longitude);
            west = empty ? p.longitude : Math.min(west, p.longitude);
            empty = false;
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(north, east), new LatLng(south, west));
        }
    }
}
