/*
 * Pull-to-refresh layout that sends mostly horizontal drags around its own refresh handling. Each
 * down event records the touch point. Each move compares its offset from that point and, when the
 * motion is horizontal enough, dispatches through dispatchTouchEventSupper instead of the normal
 * path.
 */
package im.xingzhe.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 以水平为主的滑动不交给下拉刷新处理
 */
public class DiscoveryPtrFrameLayout extends PtrFrameLayout {

    private int downX;
    private int downY;

    public DiscoveryPtrFrameLayout(Context context) {
        super(context);
    }

    public DiscoveryPtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoveryPtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        MotionEventCompat.getActionIndex(ev);

        final int x;
        final int y;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Coordinates are rounded to the nearest pixel.
                x = (int) (ev.getX() + 0.5f);
                y = (int) (ev.getY() + 0.5f);
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                x = (int) (ev.getX() + 0.5f);
                y = (int) (ev.getY() + 0.5f);
                int dx = downX - x;
                int dy = downY - y;
                // Horizontal wins when |dx| is more than half of |dy|: dx 30 with dy 40 passes (30
                // > 20), while dx 15 with dy 40 does not. Other actions, including up and cancel,
                // take the normal path.
                if (Math.abs(dx) > Math.abs(dy) * 0.5) {
                    return super.dispatchTouchEventSupper(ev);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
