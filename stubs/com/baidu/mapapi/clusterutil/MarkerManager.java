// Stand-in for the Baidu map marker-clustering sample library (com.baidu.mapapi.clusterutil):
// groups of markers on one map.
package com.baidu.mapapi.clusterutil;

import com.baidu.mapapi.map.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MarkerManager {
    public class Collection {
        private final List<Marker> markers = new ArrayList<>();

        public void add(Marker marker) {
            markers.add(marker);
        }

        public void clear() {
            for (Marker m : markers) m.remove();
            markers.clear();
        }

        public java.util.Collection<Marker> getMarkers() {
            return Collections.unmodifiableCollection(markers);
        }
    }
}
