/*
 * Declares place queries that deliver a list of Place to an RxJava Subscriber: nearby pages or
 * places around a location within a radius, and text searches. All are paged by start and
 * maxResult.
 */
package im.xingzhe.activity.bike.api;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.activity.bike.bean.Place;

import java.util.List;

import rx.Subscriber;

public interface NearbyPlaceApi {
    void loadNearbyPage(LatLng location, boolean isRefreshing, int radius, int start, int maxResult, Subscriber<List<Place>> subscriber);

    void loadNearbyPlaces(LatLng location, int radius, int start, int maxResult, Subscriber<List<Place>> subscriber);

    void searchPlaces(String query, LatLng location, int start, int maxResult, int startTime, Subscriber<List<Place>> subscriber);

}
