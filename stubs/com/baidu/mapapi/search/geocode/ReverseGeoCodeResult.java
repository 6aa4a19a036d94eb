// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search): a coordinate lookup result.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    private String address;
    private AddressComponent addressDetail;
    private List<PoiInfo> poiList;
    private LatLng location;

    /** The location with the places there and the address and city of the first, or with an address that has no names. */
    ReverseGeoCodeResult(LatLng location, List<PoiInfo> there) {
        super(ERRORNO.NO_ERROR);
        PoiInfo place = there.isEmpty() ? null : there.get(0);
        this.location = location;
        address = place != null ? place.address : "";
        addressDetail = new AddressComponent();
        addressDetail.streetNumber = addressDetail.street = addressDetail.district = addressDetail.province = "";
        addressDetail.city = place != null ? place.city : "";
        poiList = new java.util.ArrayList<>(there);
    }

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    public LatLng getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "ReverseGeoCodeResult: error " + error + ", address " + address + ", location " + location;
    }

    public static class AddressComponent {
        public String streetNumber;
        public String street;
        public String district;
        public String city;
        public String province;
    }
}
