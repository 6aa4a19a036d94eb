/*
 * Declares place-detail operations. Comments for a place come back as an RxJava Observable, while
 * loading a place and setting its collected state report through a Subscriber.
 */
package im.xingzhe.activity.bike.api;

import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.activity.bike.bean.PlaceComment;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public interface PlaceApi {

    Observable<List<PlaceComment>> loadComments(int placeId, int fromId, int maxResult, int sortType);

    void loadPlace(int placeId, int visitStat, int isReturnPic, Subscriber<Place> subscriber);

    void setCollected(int placeId, int collectStat, Subscriber<Boolean> subscriber);
}
