// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): touch handling of charts
// with x/y axes: tap and drag highlight values, drag pans a zoomed chart, pinch and double tap zoom.
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.charts.BarLineChartBase;

/**
 * Unlike the library, where this class is an abstract generic base and the bar/line gestures live
 * in a subclass, this stub is a concrete listener that handles the bar/line gestures itself and
 * zooms through ScaleGestureDetector.
 */
public class ChartTouchListener implements View.OnTouchListener {

    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }

    protected ChartGesture mLastGesture = ChartGesture.NONE;
    private final BarLineChartBase<?> mChart;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private MotionEvent mEvent;
    private float mLastX, mLastY;

    public ChartTouchListener(BarLineChartBase<?> chart) {
        mChart = chart;
        mGestureDetector = new GestureDetector(chart.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                mLastGesture = ChartGesture.SINGLE_TAP;
                if (listener() != null) {
                    listener().onChartSingleTapped(e);
                }
                if (mChart.isHighlightPerTapEnabled()) {
                    mChart.highlightAt(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mLastGesture = ChartGesture.DOUBLE_TAP;
                if (listener() != null) {
                    listener().onChartDoubleTapped(e);
                }
                if (mChart.isDoubleTapToZoomEnabled()) {
                    mChart.zoomBy(mChart.isScaleXEnabled() ? 1.4f : 1f, mChart.isScaleYEnabled() ? 1.4f : 1f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mLastGesture = ChartGesture.LONG_PRESS;
                if (listener() != null) {
                    listener().onChartLongPressed(e);
                }
            }

            // Only records the gesture and tells the listener. The library can keep panning with
            // decaying speed after a drag is released when drag deceleration is on; this stub
            // never does.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mLastGesture = ChartGesture.FLING;
                if (listener() != null) {
                    listener().onChartFling(e1, e2, velocityX, velocityY);
                }
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(chart.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float scaleX = d.getScaleFactor(), scaleY = scaleX;
                mLastGesture = ChartGesture.PINCH_ZOOM;
                if (!mChart.isPinchZoomEnabled()) {
                    // one direction only: the one the fingers moved apart most in
                    boolean horizontal = Math.abs(d.getCurrentSpanX() - d.getPreviousSpanX())
                            >= Math.abs(d.getCurrentSpanY() - d.getPreviousSpanY());
                    scaleX = horizontal && d.getPreviousSpanX() > 0 ? d.getCurrentSpanX() / d.getPreviousSpanX() : 1f;
                    scaleY = !horizontal && d.getPreviousSpanY() > 0 ? d.getCurrentSpanY() / d.getPreviousSpanY() : 1f;
                    mLastGesture = horizontal ? ChartGesture.X_ZOOM : ChartGesture.Y_ZOOM;
                }
                scaleX = mChart.isScaleXEnabled() ? scaleX : 1f;
                scaleY = mChart.isScaleYEnabled() ? scaleY : 1f;
                mChart.zoomBy(scaleX, scaleY, d.getFocusX(), d.getFocusY());
                if (listener() != null) {
                    listener().onChartScale(mEvent, scaleX, scaleY);
                }
                return true;
            }
        });
    }

    private OnChartGestureListener listener() { return mChart.getOnChartGestureListener(); }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mEvent = event;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && listener() != null) {
            listener().onChartGestureStart(event, mLastGesture);
        }
        if (mChart.isScaleXEnabled() || mChart.isScaleYEnabled()) {
            mScaleDetector.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);
        // Panning starts on the first move event, with no minimum distance. The library waits
        // until the finger has moved past a small drag trigger distance.
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
            float dx = event.getX() - mLastX, dy = event.getY() - mLastY;
            boolean zoomed = mChart.getViewPortHandler().getScaleX() > 1f || mChart.getViewPortHandler().getScaleY() > 1f;
            if (mChart.isDragEnabled() && zoomed) {
                mLastGesture = ChartGesture.DRAG;
                mChart.translateBy(dx, dy);
                if (v.getParent() != null) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener() != null) {
                    listener().onChartTranslate(event, dx, dy);
                }
            } else if (mChart.isDragEnabled() && mChart.isHighlightPerDragEnabled()) {
                mChart.highlightAt(event.getX(), event.getY());
            }
        }
        int keep = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        mLastX = event.getX(keep);
        mLastY = event.getY(keep);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener() != null) {
            listener().onChartGestureEnd(event, mLastGesture);
        }
        return true;
    }
}
