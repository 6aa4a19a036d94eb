// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search): the geocoding service, over the
// places that the POI search knows (PoiSearch.addPlace). A geocode request answers on the main
// thread with the location and address of the first place in the option's city whose name or
// address holds the text, else RESULT_NOT_FOUND; a reverse one with the location it was given, the
// places within 50 m (nearest first) and the address of the nearest, else an address with no names.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.List;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        PoiInfo found = null;
        for (PoiInfo p : PoiSearch.near(null, 0, option.address)) {
            if (found == null && String.valueOf(option.city).equals(p.city)) found = p;
        }
        return answer(found != null ? new GeoCodeResult(found.address, found.location)
                : new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND), null);
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        List<PoiInfo> there = PoiSearch.near(option.location, 50, null);
        return answer(null, new ReverseGeoCodeResult(option.location, there));
    }

    private boolean answer(final GeoCodeResult geocode, final ReverseGeoCodeResult reverse) {
        if (listener == null) return false;
        handler.post(new Runnable() {
            public void run() {
                OnGetGeoCoderResultListener l = listener;
                if (l == null) return;
                if (reverse != null) l.onGetReverseGeoCodeResult(reverse);
                else l.onGetGeoCodeResult(geocode);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
