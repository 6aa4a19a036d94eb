// Stand-in for the Baidu map marker-clustering sample library (com.baidu.mapapi.clusterutil):
// an item placed by the cluster manager.
package com.baidu.mapapi.clusterutil.clustering;

import android.os.Bundle;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public interface ClusterItem {
    LatLng getPosition();

    ArrayList<BitmapDescriptor> getBitmapDescriptor();

    Bundle getExtras();

    int getPeriod();

    void onBeforeClusterItemRendered(MarkerOptions options);

    void onClusterItemRendered(Marker marker);
}
