// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search): the geocoding service. The
// service is unreachable here, so every request answers on the main thread with NETWORK_ERROR.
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
        return answer(false);
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        return answer(true);
    }

    private boolean answer(final boolean reverse) {
        if (listener == null) return false;
        handler.post(new Runnable() {
            public void run() {
                OnGetGeoCoderResultListener l = listener;
                if (l == null) return;
                if (reverse) l.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(SearchResult.ERRORNO.NETWORK_ERROR));
                else l.onGetGeoCodeResult(new GeoCodeResult(SearchResult.ERRORNO.NETWORK_ERROR));
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
