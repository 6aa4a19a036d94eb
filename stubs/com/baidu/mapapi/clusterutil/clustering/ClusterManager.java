// Stand-in for the Baidu map marker-clustering sample library (com.baidu.mapapi.clusterutil):
// places the items on the map. This stand-in groups nothing: cluster() renders every item as its
// own marker (icons, period, extras from the item), with the item's before/after render hooks.
package com.baidu.mapapi.clusterutil.clustering;

import android.content.Context;

import com.baidu.mapapi.clusterutil.MarkerManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClusterManager<T extends ClusterItem> {
    private final BaiduMap map;
    private final List<T> items = new ArrayList<>();
    private final MarkerManager.Collection markers = new MarkerManager().new Collection();
    private OnClusterItemClickListener<T> itemClickListener;

    public ClusterManager(Context context, BaiduMap map) {
        this.map = map;
    }

    public synchronized void addItems(Collection<T> items) {
        this.items.addAll(items);
    }

    public synchronized void clearItems() {
        items.clear();
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public synchronized void cluster() {
        markers.clear();
        for (T item : items) {
            MarkerOptions options = new MarkerOptions().position(item.getPosition())
                    .icons(item.getBitmapDescriptor()).period(item.getPeriod()).extraInfo(item.getExtras());
            item.onBeforeClusterItemRendered(options);
            Marker marker = (Marker) map.addOverlay(options);
            markers.add(marker);
            item.onClusterItemRendered(marker);
        }
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }
}
