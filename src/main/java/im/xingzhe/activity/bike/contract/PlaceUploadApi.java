package im.xingzhe.activity.bike.contract;

import im.xingzhe.activity.bike.bean.Place;

import rx.Subscriber;

/**
 * Submits a place, and votes on or acts on one.
 */
public interface PlaceUploadApi {
    void updatePlace(int info_key, Place place, String type, Subscriber<Place> subscriber);

    void requestStatus(int mUser_id, int type, Subscriber<Boolean> subscriber);
}
