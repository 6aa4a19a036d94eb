/*
 * Forwards a picked location to PlaceDetailFetcher.fetchPlace with TYPE_ALL and shows the returned
 * Place, showing a loading indicator while the request runs.
 */
package im.xingzhe.activity.bike.presenter;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.activity.bike.listener.BikeActionListener;
import im.xingzhe.activity.bike.model.PlaceDetailFetcher;
import im.xingzhe.activity.bike.view.PlaceDetailView;

import rx.Subscriber;

public class PlaceAddPresenter implements BikeActionListener {

    public static final int TYPE_ALL = 0X00;

    private PlaceDetailFetcher addApi;
    private PlaceDetailView view;

    public PlaceAddPresenter(PlaceDetailView view) {
        addApi = new PlaceDetailFetcher();
        this.view = view;
    }

    /**
     * Builds a LatLng from lat and lon. Loading is hidden only in onCompleted and onError, not in
     * handlePlace. On error nothing but the indicator changes.
     */
    @Override
    public void onLocationPicked(String address, double lat, double lon, String name, String phone) {
        view.showPlaceLoading();
        addApi.fetchPlace(address, new LatLng(lat, lon), name, phone, TYPE_ALL, new Subscriber() {
            @Override
            public void onCompleted() {
                view.hidePlaceLoading();
            }

            @Override
            public void onError(Throwable e) {
                view.hidePlaceLoading();
            }

            @Override
            public void onNext(Object o) {
                Place place = (Place) o;
                handlePlace(place);
            }

            public void handlePlace(Place place) {
                view.showPlace(place);
            }
        });
    }
}
