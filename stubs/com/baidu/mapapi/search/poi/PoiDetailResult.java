// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search): a POI detail result.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
