/*
 * Lays a centred label across the whole area, with a handle image drawn over it that the user
 * drags sideways between the left and right ends of the padded area. A ViewDragHelper built in
 * initDragHelper captures only the handle and keeps it on one row within bounds. On release it
 * picks an end from distance and speed, and SettleRunnable then steps the slide on each animation
 * frame. State moves through LEFT, DRAGGING, SETTLING and RIGHT via setStateInternal, which tells
 * the registered callback about each change. onLayout recomputes bounds and puts the handle back
 * where its state implies, and SavedState keeps the state and the last handle position across
 * recreation.
 */
package im.xingzhe.view.sport;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.lib.widget.util.DensityUtil;

public class DragStopView extends FrameLayout {

    /**
     * These are the state values reported to StateChangedCallback; setState accepts only
     * STATE_LEFT and STATE_RIGHT.
     */
    public static final int STATE_LEFT = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_RIGHT = 3;

    private ViewDragHelper dragHelper;
    private View actionView;
    /**
     * The area the handle may move in, in this view's coordinates: from the left padding to the
     * width minus the right padding, with the top fixed at zero. onLayout sets it.
     */
    private Rect bounds = new Rect();
    private int touchSlop;

    private int state;
    /**
     * Handle left edge from the latest drag or settle frame. onLayout uses it to hold the handle
     * in place while dragging or settling.
     */
    private int lastLeft;
    private StateChangedCallback stateListener;


    public DragStopView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
        initDragHelper(context);
    }

    public DragStopView(@NonNull Context context) {
        this(context, null);
    }

    public DragStopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews(Context context, AttributeSet attrs) {
        int defaultTextSize = DensityUtil.dip2px(context, 18.0F);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DragStopView);
        // Attributes are read by their position in the DragStopView styleable: text, text colour,
        // text size, handle background and handle image. The size falls back to 18dp converted to
        // pixels.
        String text = array.getString(0);
        int textColor = array.getColor(1, 0xFFEF5555);
        int textSize = array.getDimensionPixelSize(2, defaultTextSize);
        Drawable handleBg = array.getDrawable(3);
        Drawable handleSrc = array.getDrawable(4);
        array.recycle();
        {
            // The label is added first, so the handle, which is added after it, draws above it.
            TextView tv = new TextView(context);
            tv.setText(text);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setTextColor(textColor);
            tv.setGravity(Gravity.CENTER);
            addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        {
            ImageView iv = new ImageView(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                iv.setBackground(handleBg);
            } else {@SuppressWarnings("deprecation")
            Drawable drawable = handleBg;
                iv.setBackgroundDrawable(drawable);
            }
            iv.setImageDrawable(handleSrc);
            iv.setScaleType(ImageView.ScaleType.CENTER);
            this.actionView = iv;
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // START gravity puts the handle at the left, and onLayout then offsets it to match the
            // state.
            lp.gravity = Gravity.START;
            addView(iv, lp);
        }
    }

    private void initDragHelper(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                // Only the handle can be captured, so touches on the label never start a drag.
                return child == actionView;
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                // Keeps the handle inside bounds. With bounds 16..304 and a 60px handle, left
                // stays between 16 and 244.
                return clamp(left, bounds.left, bounds.right - child.getWidth());
            }

            @Override
            public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                // Returning the current top blocks any vertical movement.
                return child.getTop();
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                return super.getViewHorizontalDragRange(child);
            }

            @Override
            public void onViewDragStateChanged(int state) {
                super.onViewDragStateChanged(state);
                // Only the start of a drag is mapped here. SETTLING and the final end states are
                // set from onViewReleased and SettleRunnable.
                if (state == ViewDragHelper.STATE_DRAGGING) {
                    setStateInternal(STATE_DRAGGING);
                }
            }

            @Override
            public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);
                lastLeft = left;
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
                int finalLeft;
                int finalState;
                if (shouldSettleToRight(xvel)) {
                    finalState = STATE_RIGHT;
                    finalLeft = bounds.right - releasedChild.getWidth();
                } else {
                    finalState = STATE_LEFT;
                    finalLeft = bounds.left;
                }
                // settleCapturedViewAt returns true when the handle still has to move; SETTLING is
                // then reported and SettleRunnable drives the frames. False means the handle
                // already sits at the end, so the final state is set at once.
                if (dragHelper.settleCapturedViewAt(finalLeft, releasedChild.getTop())){
                    setStateInternal(STATE_SETTLING);
                    ViewCompat.postOnAnimation(releasedChild, new SettleRunnable(releasedChild, finalState));
                } else {
                    setStateInternal(finalState);
                }
            }
        });
    }

    private boolean shouldSettleToRight(float xvel) {
        // leftBound holds the handle's travel distance, the bounds width minus the handle width.
        // With bounds 288px wide and a 60px handle it is 228. The handle settles right once it is
        // more than 150.48px from the left edge. Between 114 and 150.48px it settles right only
        // when xvel, converted by DensityUtil.px2dip, is above 3000.
        final int leftBound = bounds.width() - actionView.getWidth();
        final float settleSlopFactor = 0.66f;
        if (actionView.getLeft() - bounds.left > settleSlopFactor * leftBound) {
            return true;
        }else{
            float dpi = DensityUtil.px2dip(getContext(), xvel);
            if (dpi > 3000 && actionView.getLeft() - bounds.left > 0.5f * leftBound) {
                return true;
            }
            return false;
        }
    }

    public void setState(int state) {
        setState(state, true);
    }

    public void setState(final int state, boolean anim) {
        // A request for the current state, or for anything other than LEFT or RIGHT, is ignored.
        if (this.state == state) {
            return;
        }
        if (state != STATE_LEFT && state != STATE_RIGHT) {
            return;
        }
        // The field is set before any animation, and animateToState then reports SETTLING and
        // later this state to the callback. With anim false the field changes without any
        // callback.
        this.state = state;
        if (anim) {
            final View view = actionView;
            ViewParent parent = view.getParent();
            // When the parent still has a layout pending and the handle is attached, the slide is
            // posted to run later, after that layout supplies the handle width and bounds.
            if (parent != null && parent.isLayoutRequested() && ViewCompat.isAttachedToWindow(view)) {
                actionView.post(new Runnable() {
                    @Override
                    public void run() {
                        animateToState(view, state);
                    }
                });
            } else {
                animateToState(view, state);
            }
        } else {
            // Without animation the handle jumps by offsetting its left edge, and lastLeft follows
            // so that onLayout agrees with it.
            if (state == STATE_LEFT) {
                int xOffset = bounds.left - actionView.getLeft();
                ViewCompat.offsetLeftAndRight(actionView, xOffset);
                lastLeft = bounds.left;
            } else {
                int left = bounds.right - actionView.getWidth();
                int xOffset = left - actionView.getLeft();
                ViewCompat.offsetLeftAndRight(actionView, xOffset);
                lastLeft = left;
            }
        }
    }

    public int getState() {
        return state;
    }

    private void animateToState(View view, int state) {
        int finalLeft;
        if (state == STATE_LEFT) {
            finalLeft = bounds.left;
        } else if (state == STATE_RIGHT) {
            finalLeft = bounds.right - view.getWidth();
        } else {
            // Only the two end states have a position; any other value throws.
            throw new IllegalArgumentException("Illegal state argument: " + state);
        }
        setStateInternal(STATE_SETTLING);
        // smoothSlideViewTo returns false when the handle already sits at finalLeft. In that case
        // the target state is set right away, just after the SETTLING report.
        if (dragHelper.smoothSlideViewTo(view, finalLeft, view.getTop())) {
            ViewCompat.postOnAnimation(view, new SettleRunnable(view, state));
        } else {
            setStateInternal(state);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bounds are recomputed only when the size or position changed, and the top stays at zero
        // rather than the top padding.
        if (changed) {
            bounds.set(getPaddingLeft(), 0, right - left - getPaddingRight(), bottom - top - getPaddingBottom());
        }
        // super.onLayout places the handle at the left by gravity, so it is shifted back. It goes
        // to the left end, to the right end, or to lastLeft during a drag or settle.
        if (actionView != null) {
            int xOffset;
            final int actionLeft = actionView.getLeft();
            if (state == STATE_LEFT) {
                xOffset = bounds.left - actionLeft;
            } else if (state == STATE_RIGHT) {
                xOffset = (bounds.right - actionView.getWidth()) - actionLeft;
            } else {
                xOffset = lastLeft - actionLeft;
            }
            if (xOffset != 0) {
                ViewCompat.offsetLeftAndRight(actionView, xOffset);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception is left entirely to the drag helper.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        // A new down event while a drag is still in progress is consumed without reaching the
        // helper.
        if (state == STATE_DRAGGING && action == MotionEvent.ACTION_DOWN) {
            return true;
        }
        dragHelper.processTouchEvent(ev);
        // Touch position relative to the handle, used below to drive the handle's pressed look and
        // ripple hotspot.
        float touchX = ev.getX() - actionView.getLeft();
        float touchY = ev.getY() - actionView.getTop();
        // The x test counts the left edge as inside, while the y test leaves out the top edge.
        boolean isOver = (touchX >= 0 && touchX < actionView.getWidth()) && (touchY > 0 && touchY < actionView.getHeight());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (isOver) {
                    setViewPressed(actionView, true, touchX, touchY);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isOver && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    actionView.drawableHotspotChanged(touchX, touchY);
                }
                // Moving more than touchSlop outside the handle clears the pressed look.
                if (!isTouchInside(actionView, touchX, touchY, touchSlop)) {
                    actionView.setPressed(false);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // On lift over the handle it is shown pressed and then cleared after the system
                // pressed-state duration, so even a quick tap shows feedback.
                if (isOver) {
                    setViewPressed(actionView, true, touchX, touchY);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            actionView.setPressed(false);
                        }
                    }, ViewConfiguration.getPressedStateDuration());
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (isOver || actionView.isPressed()) {
                    actionView.setPressed(false);
                }
                break;
            }
        }
        // Every event is consumed, so the helper goes on receiving the rest of the gesture.
        return true;
    }

    private void setViewPressed(View view, boolean isPressed, float x, float y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isPressed) {
            view.drawableHotspotChanged(x, y);
        }
        view.setPressed(isPressed);
    }


    public boolean isTouchInside(View v, float dragX, float dragY, float slop) {
        // Coordinates are relative to v, and the box grows by slop on each side. Width 60 with
        // slop 8 accepts x from -8 up to, but not including, 68.
        return (dragX >= -slop && dragY >= -slop) &&
                (dragX < (v.getRight() - v.getLeft() + slop) && dragY < (v.getBottom() - v.getTop() + slop));
    }

    public void setStateInternal(int state) {
        // The callback fires only on a real change, so repeated reports of the same state are
        // dropped.
        if (this.state == state) {
            return;
        }
        this.state = state;
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    public StateChangedCallback getStateChangedCallback() {
        return stateListener;
    }

    public void setStateChangedCallback(StateChangedCallback callback) {
        this.stateListener = callback;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return new SavedState(super.onSaveInstanceState(),
                state, lastLeft);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // A drag or slide cannot resume after recreation, so those states come back as LEFT
        // without telling the callback. The next onLayout then places the handle for the restored
        // state.
        if (savedState.state == STATE_DRAGGING || savedState.state == STATE_SETTLING) {
            this.state = STATE_LEFT;
        } else {
            this.state = savedState.state;
        }
        this.lastLeft = savedState.lastLeft;
    }

    private int clamp(int value, int start, int end) {
        if (value < start) {
            return start;
        } else if (value > end) {
            return end;
        }
        return value;
    }

    /**
     * Holds state and then lastLeft. The Parcel constructor reads them in the same order that
     * writeToParcel writes them.
     */
    private static class SavedState extends View.BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState[] newArray(int size) {
                return newStateArray(size);
            }

            @Override
            public SavedState createFromParcel(Parcel source) {
                return readState(source);
            }

            public SavedState readState(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newStateArray(int size) {
                return new SavedState[size];
            }
        };
        final int state;
        final int lastLeft;

        private SavedState(Parcel in) {
            super(in);
            this.state = in.readInt();
            this.lastLeft = in.readInt();
        }

        private SavedState(Parcelable superState, int state, int lastLeft) {
            super(superState);
            this.state = state;
            this.lastLeft = lastLeft;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(state);
            out.writeInt(lastLeft);
        }
    }

    private class SettleRunnable implements Runnable {
        private final View view;
        private final int targetState;

        SettleRunnable(View view, int state) {
            this.view = view;
            this.targetState = state;
        }

        @Override
        public void run() {
            // continueSettling(true) advances the slide and returns true while the handle is still
            // moving, so the runnable reposts itself for the next animation frame. Once the helper
            // is idle, the target state is reported.
            if (dragHelper != null && dragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(view, this);
            } else if (dragHelper == null || dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
                setStateInternal(targetState);
            }
        }
    }

    /**
     * Receives each state change made through setStateInternal, including DRAGGING and SETTLING.
     */
    public interface StateChangedCallback {
        void onStateChanged(int state);
    }
}
