/*
 * Receives PlaceEditPresenter results: a submitted place or null, picture progress, and vote
 * state.
 */
package im.xingzhe.activity.bike.view;

import im.xingzhe.activity.bike.bean.Place;

public interface PlaceEditView extends LoadingView2 {

    void showSubmitted(Place remotePlace);

    void showUploaded(Place mPlace, boolean allUploaded);

    void showEditState(boolean voted);
}
