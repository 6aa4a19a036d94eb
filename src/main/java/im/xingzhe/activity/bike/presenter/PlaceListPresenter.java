/*
 * Loads places for a PlaceListView through PlaceSearchFetcher in three ways: a page of nearby
 * places around a point, a name search, and a lookup for a marker's location. Each path hides the
 * loading indicator and shows the list on success, or hides it and shows an error toast on
 * failure, checking view for null first. No method here calls showPlaceLoading.
 */
package im.xingzhe.activity.bike.presenter;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.activity.bike.listener.MapPointListener;
import im.xingzhe.activity.bike.model.PlaceSearchFetcher;
import im.xingzhe.activity.bike.view.PlaceListView;

import java.util.List;

import rx.Subscriber;

public class PlaceListPresenter implements MapPointListener {

    /**
     * Page size for nearby and search requests. Marker requests pass the fixed value 100 instead.
     */
    public static final int PAGE_SIZE = 20;
    public static final int SORT_DEFAULT = 0X00;
    public static final int SORT_DISTANCE = 0X01;
    public static final int TYPE_SEARCH = 0X07;
    public static final int TYPE_NEARBY = 0X08;

    /**
     * Page passed to fetchNearbyPlaces. A pull forces it to 0.
     */
    private int pageIndex;
    private PlaceListView view;
    private PlaceSearchFetcher placeApi;

    public PlaceListPresenter(PlaceListView view) {
        this.view = view;
        placeApi = new PlaceSearchFetcher();
    }

    /**
     * Requests PAGE_SIZE nearby places around point with the given sort, passing pull through to
     * the fetcher as well.
     */
    @Override
    public void onMapStateChanged(LatLng point, boolean pull, int type, int sort) {
        pageIndex = type;
        if (pull) {
            pageIndex = 0;
        }

        placeApi.fetchNearbyPlaces(point, pull, pageIndex, PAGE_SIZE, sort, new Subscriber() {
            // Completion does nothing. The loading indicator is hidden only when data or an error
            // arrives.
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // With a null view, both the error and any result are dropped silently.
                if (view != null) {
                    view.hidePlaceLoading();
                    App.getInstance().showToast(App.getInstance().getResources().getString(R.string.bike_place_load_error));
                }
            }

            @Override
            public void onNext(Object data) {
                List<Place> sourceData = (List<Place>) data;
                handlePlaces(sourceData);
            }

            public void handlePlaces(List<Place> places) {
                if (view != null) {
                    view.hidePlaceLoading();
                    view.showPlaces(places);
                }
            }
        });
    }

    /**
     * Searches by placeName with bounds, position, PAGE_SIZE and TYPE_SEARCH. Failures show the
     * search-specific error toast.
     */
    @Override
    public void onSearchResult(String placeName, LatLng bounds, int position) {
        placeApi.searchPlaces(placeName, bounds, position, PAGE_SIZE, TYPE_SEARCH, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (view != null) {
                    view.hidePlaceLoading();
                    App.getInstance().showToast(App.getInstance().getResources().getString(R.string.bike_place_search_error));
                }
            }

            @Override
            public void onNext(Object data) {
                List<Place> sourceData = (List<Place>) data;
                handlePlaces(sourceData);
            }

            public void handlePlaces(List<Place> places) {
                if (view != null) {
                    view.hidePlaceLoading();
                    view.showPlaces(places);
                }
            }
        });
    }

    /**
     * Fetches for bounds with type, the fixed value 100 and TYPE_NEARBY. Results and errors are
     * handled as in onMapStateChanged.
     */
    @Override
    public void onMarkerClick(LatLng bounds, int type) {
        placeApi.fetchPlacesByLocation(bounds, type, 100,
                TYPE_NEARBY, new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.hidePlaceLoading();
                            App.getInstance().showToast(App.getInstance().getResources().getString(R.string.bike_place_load_error));
                        }
                    }

                    @Override
                    public void onNext(Object data) {
                        List<Place> sourceData = (List<Place>) data;
                        handlePlaces(sourceData);
                    }

                    public void handlePlaces(List<Place> places) {
                        if (view != null) {
                            view.hidePlaceLoading();
                            view.showPlaces(places);
                        }
                    }
                });
    }

}
