package im.xingzhe.activity.bike.api;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.activity.bike.bean.Place;

import rx.Subscriber;

/**
 * Adds a place and delivers it, with the id the server gave it, to the subscriber.
 */
public interface PlaceDetailApi {
    void fetchPlace(String name, LatLng latLng, String desc, String address, int user_id, Subscriber<Place> subscriber);
}
