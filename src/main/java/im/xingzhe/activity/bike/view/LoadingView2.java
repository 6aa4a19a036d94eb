/*
 * Loading-indicator contract that every bike place view here extends.
 */
package im.xingzhe.activity.bike.view;

public interface LoadingView2 {

    void showPlaceLoading();

    void hidePlaceLoading();
}
