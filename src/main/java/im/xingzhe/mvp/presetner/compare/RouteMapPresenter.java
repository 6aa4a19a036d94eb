/*
 * Declares map control for routes (Lushu): drawing route points with a total distance and center,
 * and selecting, showing, hiding, updating or removing routes. It also covers points of interest,
 * address search, bike stations, the location layer, starting and stopping navigation, compass
 * display, zoom, fitting the view, and clearing, resetting or refreshing the map. Coordinates
 * arrive as Baidu LatLng, IGeoPoint or BiciLatlng depending on the call.
 */
package im.xingzhe.mvp.presetner.compare;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.MapPOI;
import im.xingzhe.model.json.BiciLatlng;
import im.xingzhe.model.map.IGeoPoint;

import java.util.List;

public interface RouteMapPresenter extends BasePresenter {

    void drawLushuPoints(double totalDistance, List<LushuPoint> points, LatLng centerPoint);

    void setZoomLevel(int zoomLevel);

    void selectLushu(long id);

    void updateLushuTrack(long trackPointCount, boolean centerPoint, long trackId);

    void showLushu(Lushu lushu);

    void setLushuVisible(Lushu lushu, boolean isVisible);

    void showPoi(MapPOI poi);

    void moveToPoint(IGeoPoint point);

    void searchAddress(String address);

    void showBikeStations(List<BiciLatlng> stations, boolean translate);

    void setLocationEnabled(boolean isEnable);

    void onMapReady();

    void removeLushu(long lushuId);

    void startNavigation();

    void stopNavigation();

    void zoomToFit();

    void showCompass();

    void clearMap();

    void hideOverlay();

    void reset();

    void addLushuPoint(Lushu lushu, double totalDistance, LatLng centerPoint);

    void refreshMap();
}
