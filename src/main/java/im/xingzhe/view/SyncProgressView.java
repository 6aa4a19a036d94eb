/*
 * Draws an endless strip of one drawable that scrolls to the right. onLayout splits the padded
 * width into slots, each twice the drawable's intrinsic width. onDraw paints the drawable in the
 * left half of each slot, moves every slot 5 px right, and invalidates to ask for the next frame.
 * recycleOffscreenRect moves the slot that has passed the right edge to the front, so the same
 * Rects loop forever. The drawable's height also caps the measured height.
 */
package im.xingzhe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import im.xingzhe.R;

import java.util.LinkedList;

public class SyncProgressView extends View {

    /**
     * Slots in left-to-right order. onLayout fills them, onDraw shifts them, and
     * recycleOffscreenRect moves the last one to the front, so the list is never rebuilt.
     */
    private final LinkedList<Rect> rects = new LinkedList<>();

    public SyncProgressView(Context context) {
        this(context, null);
    }

    public SyncProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SyncProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadDrawable(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SyncProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadDrawable(context);
    }

    private Drawable placeholderDrawable;
    private void loadDrawable(Context context) {
        placeholderDrawable = ContextCompat
                .getDrawable(context, R.drawable.ic_sprint_home_sync_progress);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                // do nothing
                break;
            case MeasureSpec.AT_MOST:
                // With wrap_content the height is the drawable's intrinsic height, unless the
                // parent allows less. The width keeps the default measurement.
                height = Math.min(height, placeholderDrawable.getIntrinsicHeight());
                break;
            case MeasureSpec.UNSPECIFIED:
                height = placeholderDrawable.getIntrinsicHeight();
                break;
        }
        setMeasuredDimension(width, height);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Slots are recomputed only when the bounds change, so the scroll offsets built up in
        // onDraw survive ordinary relayouts.
        if (!changed) {
            return;
        }

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = right - left - getPaddingRight();
        int paddingBottom = bottom - top - getPaddingBottom();

        int w = placeholderDrawable.getIntrinsicWidth()*2;
        // Example: a 300 px inner width and a 20 px drawable give w = 40 and 300 / 40 = 7 in
        // integer division, so there are 8 slots, one extra to cover the edge while the strip
        // moves.
        int count = (int) Math.ceil((paddingRight - paddingLeft) / w) + 1;

        for (int i = 0; i < count; i++) {
            Rect rect = null;
            // Existing Rects are reused. New ones are appended only when more slots are needed.
            if (i < rects.size()) {
                rect = rects.get(i);
            }
            if (rect == null) {
                rect = new Rect();
                rects.add(rect);
            }

            int l = paddingLeft + i * w;
            int r = l + w;
            int t = 0;
            // Each slot spans from the top of the view to the bottom padding edge.
            int b = t + paddingBottom - paddingTop + paddingTop;

            rect.set(l, t, r, b);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A disabled or hidden view ends the redraw loop, because the invalidate call below is not
        // reached.
        if (!isEnabled() || getVisibility() != VISIBLE) {
            return;
        }

        recycleOffscreenRect();

        for (Rect bounds : rects) {
            // Only the left half of the slot gets the drawable, so drawables and gaps of equal
            // width alternate.
            placeholderDrawable.setBounds(bounds.left, bounds.top, bounds.right - bounds.width()/2, bounds.bottom);
            placeholderDrawable.draw(canvas);

            bounds.left += 5;
            bounds.right += 5;
        }
        // Requests another frame at once, which keeps the strip moving 5 px per frame.
        invalidate();
    }

    private void recycleOffscreenRect() {
        Rect last = rects.getLast();
        Rect first = rects.getFirst();
        if (last.left >= getWidth()) {
            last = rects.removeLast();
            last.left = first.left - first.width();
            last.right = first.left;
            rects.add(0, last);
        }
    }

}
