// Stand-in for the Baidu Map SDK (com.baidu.mapapi): options of an overlay to add.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay create();
}
