/*
 * Receives map state changes with point, animation flag, zoom and index, plus search results with
 * center and radius, and marker clicks.
 */
package im.xingzhe.activity.bike.listener;

import com.baidu.mapapi.model.LatLng;

/**
 * 定义地图位置改变监听器
 */
public interface MapPointListener {

    void onMapStateChanged(LatLng point, boolean animated, int zoom, int index);

    void onSearchResult(String search, LatLng center, int radius);

    void onMarkerClick(LatLng point, int index);
}
