// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search): the geocoding service. It holds
// no place names: a geocode request answers on the main thread with NETWORK_ERROR, a reverse one
// with the location it was given and an address with no names.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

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
        return answer(null);
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        return answer(new ReverseGeoCodeResult(option.location));
    }

    private boolean answer(final ReverseGeoCodeResult reverse) {
        if (listener == null) return false;
        handler.post(new Runnable() {
            public void run() {
                OnGetGeoCoderResultListener l = listener;
                if (l == null) return;
                if (reverse != null) l.onGetReverseGeoCodeResult(reverse);
                else l.onGetGeoCodeResult(new GeoCodeResult(SearchResult.ERRORNO.NETWORK_ERROR));
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
