// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search): an address lookup result.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    private String address;
    private LatLng location;

    GeoCodeResult(ERRORNO error) {
        super(error);
    }

    GeoCodeResult(String address, LatLng location) {
        super(ERRORNO.NO_ERROR);
        this.address = address;
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "GeoCodeResult: error " + error + ", address " + address + ", location " + location;
    }
}
