/*
 * Receives a selected index, a selected place with a source string, and a loaded list's titles
 * with a place and full-screen flag.
 */
package im.xingzhe.activity.bike.listener;

import im.xingzhe.activity.bike.bean.Place;

import java.util.ArrayList;

public interface PlaceActionListener {

    void onIndexSelected(int index);

    void onPlaceSelected(Place place, String source);

    void onPlaceListLoaded(ArrayList<String> titles, Place place, boolean isFullScreen);

}
