// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search): the POI search service. It
// knows the places that the host brings in (addPlace), none at first; a nearby search answers on the
// main thread with those within its radius whose name or address holds its keyword, the nearest
// first, up to a page, else RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PoiSearch {
    private static final List<PoiInfo> places = new CopyOnWriteArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Brings a place (its location in BD09) into what the search services know. */
    public static void addPlace(PoiInfo place) {
        places.add(place);
    }

    /** The held places within radius (m) of the location (anywhere when it is null) whose name or
     *  address holds the keyword (any when null), the nearest first. */
    public static List<PoiInfo> near(final LatLng location, double radius, String keyword) {
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo p : places) {
            boolean named = keyword == null || String.valueOf(p.name).contains(keyword) || String.valueOf(p.address).contains(keyword);
            if (named && (location == null || distance(location, p.location) <= radius)) found.add(p);
        }
        if (location != null) {
            java.util.Collections.sort(found, new java.util.Comparator<PoiInfo>() {
                public int compare(PoiInfo a, PoiInfo b) {
                    return Double.compare(distance(location, a.location), distance(location, b.location));
                }
            });
        }
        return found;
    }

    private static double distance(LatLng a, LatLng b) {
        double la1 = Math.toRadians(a.latitude), la2 = Math.toRadians(b.latitude);
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
                + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(b.longitude - a.longitude) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (listener == null) return false;
        List<PoiInfo> found = near(option.location, option.radius, option.keyword);
        final List<PoiInfo> page = found.subList(0, Math.min(found.size(), option.pageCapacity));
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) listener.onGetPoiResult(page.isEmpty()
                        ? new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND) : new PoiResult(new ArrayList<>(page)));
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
