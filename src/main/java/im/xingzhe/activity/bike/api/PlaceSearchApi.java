package im.xingzhe.activity.bike.api;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.activity.bike.bean.Place;

import java.util.List;

import rx.Subscriber;

/**
 * Places near a location, by keyword, or around a location.
 */
public interface PlaceSearchApi {
    void fetchNearbyPlaces(LatLng location, boolean hot, int max_num, int lat_lng, int user_id, Subscriber<List<Place>> subscriber);

    void searchPlaces(String keyword, LatLng location, int user_id, int time, int time1, Subscriber<List<Place>> subscriber);

    void fetchPlacesByLocation(LatLng location, int user_id, int time, int time1, Subscriber<List<Place>> subscriber);
}
