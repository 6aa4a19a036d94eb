/*
 * Read-only route point that adds an address, title, content, image, a point kind, a selection or
 * search status and an opaque tag to a geographic point. newBuilder gives a builder for making
 * altered copies.
 */
package im.xingzhe.model.lushu;

import im.xingzhe.model.map.IGeoPoint;

public interface WayPoint extends IGeoPoint {

    int TYPE_START = 1;
    int TYPE_END = 2;
    int TYPE_WAY = 3;
    int TYPE_CHECK_POINT = 4;

    String getAddress();
    String getTitle();
    String getContent();
    String getImage();

    /**
     * Kind of point, one of TYPE_START to TYPE_CHECK_POINT. It is separate from getType, which
     * holds the coordinate system.
     */
    int getWayPointType();
    int getStatus();
    Object getTag();

    WayPointBuilder newBuilder();

    /**
     * 未设置
     */
    int STATUS_NONE = 0;
    /**
     * 已选择
     */
    int STATUS_SELECTED = 1;
    /**
     * 正在搜索
     */
    int STATUS_SEARCHING = 2;
    /**
     * 完成搜索
     */
    int STATUS_SEARCHED = 3;
}
