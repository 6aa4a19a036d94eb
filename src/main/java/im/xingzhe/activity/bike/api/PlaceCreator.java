/*
 * Declares creating a place from its name, location, phone, type and category, reporting the
 * result as a Place to a Subscriber.
 */
package im.xingzhe.activity.bike.api;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.activity.bike.bean.Place;

import rx.Subscriber;

public interface PlaceCreator {
    void createPlace(String name,LatLng location,String phone,String type, int category , Subscriber<Place> subscriber);
}
