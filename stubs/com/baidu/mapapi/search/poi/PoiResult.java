// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search): a POI search result.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    private List<PoiInfo> pois;

    PoiResult(ERRORNO error) {
        super(error);
    }

    PoiResult(List<PoiInfo> pois) {
        super(ERRORNO.NO_ERROR);
        this.pois = pois;
    }

    public List<PoiInfo> getAllPoi() {
        return pois;
    }
}
