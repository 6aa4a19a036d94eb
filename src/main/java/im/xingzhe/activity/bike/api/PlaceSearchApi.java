/*
 * Declares three paged place lookups, each delivering a list of places to an rx Subscriber instead
 * of returning one: places near a location (with a hot flag), a keyword search around a location,
 * and places around a location.
 */
package im.xingzhe.activity.bike.api;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.activity.bike.bean.Place;

import java.util.List;

import rx.Subscriber;

/**
 * Places near a location, by keyword, or around a location.
 */
public interface PlaceSearchApi {
    void fetchNearbyPlaces(LatLng location, boolean hot, int page, int limit, int action, Subscriber<List<Place>> subscriber);

    void searchPlaces(String keyword, LatLng location, int page, int limit, int action, Subscriber<List<Place>> subscriber);

    void fetchPlacesByLocation(LatLng location, int page, int limit, int action, Subscriber<List<Place>> subscriber);
}
