/*
 * Shows a list of places, which PlaceListPresenter fills from each successful fetch.
 */
package im.xingzhe.activity.bike.view;

import im.xingzhe.activity.bike.bean.Place;

import java.util.List;

public interface PlaceListView extends LoadingView2 {

    void showPlaces(List<Place> places);
}
