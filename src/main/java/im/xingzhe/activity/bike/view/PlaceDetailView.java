/*
 * Shows the Place that PlaceAddPresenter returns for a picked location.
 */
package im.xingzhe.activity.bike.view;

import im.xingzhe.activity.bike.bean.Place;

public interface PlaceDetailView extends LoadingView2 {

    void showPlace(Place place);
}
