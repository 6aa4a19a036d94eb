// Stand-in for the Baidu Map SDK (com.baidu.mapapi): a base-map point of interest (none here).
package com.baidu.mapapi.map;

public final class MapPoi {
}
