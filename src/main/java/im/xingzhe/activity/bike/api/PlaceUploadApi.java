/*
 * Declares updating a place together with a base64 picture string, and setting its enabled state,
 * each reporting through an RxJava Subscriber.
 */
package im.xingzhe.activity.bike.api;

import im.xingzhe.activity.bike.bean.Place;

import rx.Subscriber;

public interface PlaceUploadApi {

    void updatePlace(int placeId, Place place, String base64Pic, Subscriber<Place> subscriber);


    void setEnabled(int placeId, int updateStat, Subscriber<Boolean> subscriber);
}
