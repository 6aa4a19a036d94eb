// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search): an indoor POI result.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
