package im.xingzhe.activity.bike.api;

import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.activity.bike.bean.PlaceComment;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * One place: its comments by page, the place itself, and the collect action.
 */
public interface PlaceListApi {
    Observable<List<PlaceComment>> fetchPlaceComments(int page, int limit, int spId, int action);

    void fetchLastPlace(int spId, int newAction, int originAction, Subscriber<Place> subscriber);

    void requestStatus(int spId, int action, Subscriber<Boolean> subscriber);
}
