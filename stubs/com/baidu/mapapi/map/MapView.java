// Stand-in for the Baidu Map SDK (com.baidu.mapapi): the map view. A plain FrameLayout that
// draws no map; it holds the BaiduMap state, reports the map as loaded once attached, and turns
// touches into the map's touch, drag, click, long-click and marker-click callbacks.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private boolean loaded, dragging, zoomControls = true, scaleControl = true;
    private final GestureDetector gestures;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only one-finger panning, single tap and long press are handled here, while the SDK's
        // view also zooms on a pinch.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                MapStatus s = map.getMapStatus();
                if (!dragging) {
                    dragging = true;
                    if (map.statusListener != null) {
                        map.statusListener.onMapStatusChangeStart(s);
                        map.statusListener.onMapStatusChangeStart(s, BaiduMap.OnMapStatusChangeListener.REASON_GESTURE);
                    }
                }
                Point c = map.getProjection().toScreenLocation(s.target);
                LatLng t = map.getProjection().fromScreenLocation(new Point(c.x + Math.round(dx), c.y + Math.round(dy)));
                map.changeStatusSilently(new MapStatus(t, s.zoom, s.rotate, s.overlook));
                if (map.statusListener != null) map.statusListener.onMapStatusChange(map.getMapStatus());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Marker marker = markerAt(e.getX(), e.getY());
                if (marker != null && map.markerClickListener != null && map.markerClickListener.onMarkerClick(marker)) {
                    return true;
                }
                if (map.clickListener != null) map.clickListener.onMapClick(pointAt(e));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (map.longClickListener != null) map.longClickListener.onMapLongClick(pointAt(e));
            }
        });
    }

    private LatLng pointAt(MotionEvent e) {
        return map.getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY()));
    }

    private Marker markerAt(float x, float y) {
        Marker hit = null;
        for (Overlay o : map.overlays) {
            if (!(o instanceof Marker) || ((Marker) o).position == null || ((Marker) o).icons.isEmpty()) continue;
            Marker m = (Marker) o;
            Bitmap b = m.icons.get(0) == null ? null : m.icons.get(0).bitmap(getContext());
            if (b == null) continue;
            Point p = map.getProjection().toScreenLocation(m.position);
            float left = p.x - m.anchorX * b.getWidth(), top = p.y - m.anchorY * b.getHeight();
            if (x >= left && x <= left + b.getWidth() && y >= top && y <= top + b.getHeight()
                    && (hit == null || m.zIndex >= hit.zIndex)) {
                hit = m;
            }
        }
        return hit;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.touchListener != null) map.touchListener.onTouch(event);
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
            dragging = false;
            if (map.statusListener != null) map.statusListener.onMapStatusChangeFinish(map.getMapStatus());
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!loaded) {
            loaded = true;
            map.handler.post(new Runnable() {
                public void run() {
                    if (map.loadedCallback != null) map.loadedCallback.onMapLoaded();
                }
            });
        }
    }

    public final BaiduMap getMap() {
        return map;
    }

    /**
     * Only the flags are kept, since this view has no zoom buttons or scale bar, which the SDK's
     * view shows or hides.
     */
    public final void showZoomControls(boolean show) {
        zoomControls = show;
    }

    public final void showScaleControl(boolean show) {
        scaleControl = show;
    }

    /**
     * Empty, as nothing renders; the SDK's MapView resumes its rendering in onResume and pauses it
     * in onPause.
     */
    public final void onResume() {
    }

    public final void onPause() {
    }

    /**
     * Only drops the overlays, whereas the SDK's onDestroy releases the map itself.
     */
    public final void onDestroy() {
        map.overlays.clear();
    }
}
