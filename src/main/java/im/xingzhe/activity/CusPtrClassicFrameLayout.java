/*
 * A pull-to-refresh frame layout that decides, from the first scroll of each gesture, whether the
 * finger moves mainly sideways. A GestureDetector fed from dispatchTouchEvent sets shared flags in
 * its onScroll callback. Once a gesture is judged horizontal, its later events skip the
 * pull-to-refresh handling, so sideways-scrolling children receive them. The flags reset on
 * ACTION_UP or ACTION_CANCEL, so each gesture is judged afresh.
 */
package im.xingzhe.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * 横向滑动时绕过下拉刷新的触摸处理
 */
public class CusPtrClassicFrameLayout extends PtrClassicFrameLayout {

    private GestureDetector gestureDetector;
    /**
     * Last value a child passed to requestDisallowInterceptTouchEvent; it is cleared when the
     * gesture ends.
     */
    private boolean disallowIntercept = false;
    private boolean horizontalScroll = false;
    /**
     * True until the first scroll of a gesture fixes horizontalScroll; later scrolls in the same
     * gesture cannot change it.
     */
    private boolean directionPending = true;

    public CusPtrClassicFrameLayout(Context context) {
        super(context);
        initGestureDetector();
    }

    public CusPtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    public CusPtrClassicFrameLayout(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        initGestureDetector();
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Up and cancel end the gesture. The state is reset, and the event goes through the normal
        // pull-to-refresh path without reaching the detector.
        if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            directionPending = true;
            horizontalScroll = false;
            disallowIntercept = false;
            return super.dispatchTouchEvent(e);
        }

        // The detector call comes first in the condition, so it sees every down and move event
        // even when its result goes unused.
        if (gestureDetector.onTouchEvent(e) && disallowIntercept && horizontalScroll) {
            // dispatchTouchEventSupper hands the event to plain view-group dispatch, skipping the
            // pull-to-refresh logic.
            return dispatchTouchEventSupper(e);
        }
        if (horizontalScroll) {
            return dispatchTouchEventSupper(e);
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down makes the detector track the gesture and deliver onScroll.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // Compares absolute distances: dx -12 and dy 5 count as horizontal, while equal
            // magnitudes count as vertical.
            if ((distanceX < 0f ? -distanceX : distanceX) > (distanceY < 0f ? -distanceY : distanceY)) {
                if (directionPending) {
                    horizontalScroll = true;
                    directionPending = false;
                }
                return true;
            } else {
                if (directionPending) {
                    horizontalScroll = false;
                    directionPending = false;
                    return false;
                }
                return false;
            }
        }
    };
}
