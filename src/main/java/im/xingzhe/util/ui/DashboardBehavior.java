/*
 * Drives a CoordinatorLayout child as a panel that slides vertically and rests at one of four tops
 * worked out on each layout: expanded, collapsed, hidden, and half-expanded, which is at the
 * parent's bottom. Touch drags are handled only when they start on a thumb view outside the
 * dashboard view, and they run through a ViewDragHelper. Vertical nested scrolls from the first
 * nested-scrolling descendant move the panel directly. Both paths end by picking a rest top from
 * the direction or the nearest position, then animating there with a per-frame SettleRunnable
 * while callbacks get state and slide updates. Each move also shifts an inner dashboard view
 * against the panel so it holds its place on screen until the panel passes the hidden top.
 * onLayoutChild must run before setState, setHiddenHeight or the touch paths can act, since it
 * computes the tops, creates the helper and finds the views.
 */
package im.xingzhe.util.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.AbsSavedState;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import im.xingzhe.R;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.mvp.view.sport.dashboards.Dashboard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * V is the panel view, which must be a direct CoordinatorLayout child. The touch path, the
 * nested-scroll path and SettleRunnable all read and write the same fields here, and they do so
 * from view callbacks on the UI thread.
 */
public class DashboardBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    
    /**
     * Tag for the debug log written on each nested pre-scroll step.
     */
    private static final String TAG = "DashboardBehavior";

    /**
     * The view is being dragged. 
     */
    public static final int STATE_DRAGGING = 1;

    /**
     * The view is settling and wont accept interaction. 
     */
    public static final int STATE_SETTLING = 2;

    /**
     * The view is expanded and is currently interactable. 
     */
    public static final int STATE_EXPANDED = 3;

    /**
     * The view is collapsed and is currently interactable. Only visible thumb view.
     */
    public static final int STATE_COLLAPSED = 4;

    /**
     * The view is hidden. 
     */
    public static final int STATE_HIDDEN = 5;

    /**
     * The view is expanded to half and is currently interactable. 
     * Only {@link #setHalfExpandedAllowed(boolean) enabled} if allowed.
     */
    public static final int STATE_HALF_EXPANDED = 6;

    /**
     * Source-only lint annotation, so fields and parameters marked with StateDef are checked
     * against these six values at build time.
     */
    @IntDef({
            STATE_EXPANDED,
            STATE_COLLAPSED,
            STATE_DRAGGING,
            STATE_SETTLING,
            STATE_HIDDEN,
            STATE_HALF_EXPANDED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface StateDef {}
    /**
     * Peek at the 16:9 ratio keyline of its parent
     */
    public static final int PEEK_HEIGHT_AUTO = -1;
    
    /**
     * Fraction of the peek height that a projected fling must move the top away from collapsedTop
     * before shouldHideOnFling answers true.
     */
    private static final float HIDE_THRESHOLD = 0.5f;
    /**
     * Scales a fling velocity into projected extra travel in shouldHideOnFling, so 1500 pixels per
     * second adds 150 pixels.
     */
    private static final float HIDE_FRICTION = 0.1f;
    /**
     * Sentinel for dashboardOffset: while it holds this value, the dashboard view's top is read
     * again on the next layout.
     */
    private static final int UNSET_INT = Integer.MIN_VALUE;

    /**
     * Starts collapsed, so the first layout places the panel at collapsedTop unless setState or a
     * restored state changes it before then.
     */
    @StateDef
    private int state = STATE_COLLAPSED;

    /**
     * Weak, so the behavior does not keep the panel alive. It stays null until the first
     * onLayoutChild, which is how setState tells that no layout has happened yet.
     */
    private WeakReference<V> viewRef;

    private int peekHeight;  //显示，就是收缩到collapse状态时，显示出来的高度
    /**
     * When true, onLayoutChild computes the peek height from the parent's size, and the peekHeight
     * field keeps its last explicit value.
     */
    private boolean peekHeightAuto;
    /**
     * Lower bound for the automatic peek height. onLayoutChild replaces 0 with 100 pixels.
     */
    private int minPeekHeight;
    /**
     * When true, shouldHideOnFling answers true for any position and velocity, so with
     * half-expanded allowed any release that is not upward goes to half-expanded.
     */
    private boolean hideable;
    /**
     * Distance from the parent's bottom up to hiddenTop. If it is not positive at layout time, it
     * becomes half the child's height, for example 400 for an 800-pixel child.
     */
    private int hiddenHeight;

    /**
     * Created on the first layout with dragCallback. Settles requested by setState and by nested
     * scrolls also run through it.
     */
    private ViewDragHelper viewDragHelper;
    /**
     * Obtained lazily, then recycled and dropped on each ACTION_DOWN. getCurrentYVelocity reads it
     * when a nested scroll ends.
     */
    private VelocityTracker velocityTracker;
    /**
     * Cap in pixels per second, applied whenever velocity is computed from the tracker.
     */
    private float maxFlingVelocity;
    private boolean ignoreTouch;  //为true时不处理本次触摸事件

    /**
     * Widens the band around hiddenTop that snaps to the hidden state when a drag or nested scroll
     * ends.
     */
    private int snapMargin;
    /**
     * When true, the panel may move below collapsedTop down to parentHeight, both while dragging
     * and while nested scrolling.
     */
    private boolean halfExpandedAllowed;
    /**
     * Parent height from the last layout. It is zero before the first layout, and setHiddenHeight
     * uses that to skip recomputing hiddenTop.
     */
    private int parentHeight;

    /**
     * Rest tops in parent coordinates, recomputed on every layout. None is above expandedTop, and
     * expandedTop is never below 0.
     */
    private int expandedTop;
    private int collapsedTop;
    private int hiddenTop;

    /**
     * First nested-scrolling descendant found at layout. Nested-scroll callbacks from any other
     * target are ignored.
     */
    private WeakReference<View> scrollingChildRef;
    /**
     * Pointer that went down on the scrolling child, or INVALID_POINTER. tryCaptureView compares
     * against it while the panel is expanded.
     */
    private int activePointerId;

    /**
     * Last dy seen in onNestedPreScroll during the current nested scroll. Its sign chooses the
     * rest state in onStopNestedScroll.
     */
    private int lastNestedDy;
    /**
     * Set once onNestedPreScroll handles a step from the scrolling child. Without it,
     * onStopNestedScroll does not settle.
     */
    private boolean nestedScrolled;
    /**
     * Y of the last ACTION_DOWN in parent coordinates. Touch slop for capture and interception is
     * measured from it.
     */
    private int initialY;

    /**
     * Drag handle: the view with thumbId, or the scrolling child when thumbId is 0, in which case
     * it can be null.
     */
    private WeakReference<View> thumbRef;
    /**
     * Resource ids read from XML, where 0 means the attribute was not set.
     */
    private int thumbId;
    private int dashboardId;
    /**
     * Looked up once, on the first layout with a non-zero dashboardId, and reused after that.
     */
    private WeakReference<View> dashboardRef;
    
    /**
     * The dashboard view's laid-out top, where it sits when the panel is expanded. Every other
     * position is derived from it.
     */
    private int dashboardOffset = UNSET_INT;
    
    /**
     * Receives every event that reaches interception while the panel is shown and unlocked. Only a
     * single tap up is acted on.
     */
    private GestureDetector gestureDetector;
    private TapListener tapListener;

    /**
     * A HashSet, so each callback instance is kept once and callbacks are notified in no defined
     * order.
     */
    private final Set<StateCallback> callbacks = new HashSet<>();


    /**
     * Reads the behavior from the view's CoordinatorLayout.LayoutParams. It throws
     * IllegalArgumentException when the view is not a CoordinatorLayout child or carries another
     * behavior. The final cast is unchecked, so V is whatever the caller supplies.
     */
    public static <V extends View> DashboardBehavior<V> from (V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException(
                    "The view is not a child of CoordinatorLayout");
        }

        CoordinatorLayout.Behavior behavior =
                ((CoordinatorLayout.LayoutParams) params).getBehavior();

        if (!(behavior instanceof DashboardBehavior)) {
            throw new IllegalArgumentException(
                    "The view is not associated with DashboardBehavior");
        }
        return (DashboardBehavior<V>) behavior;
    }

    /**
     * Default constructor for instantiating DashboardBehaviors.
     */
    public DashboardBehavior () {
        // With this constructor no attributes are read: peek height stays a fixed 0, and the snap
        // margin and fling cap stay 0.
        super();
    }

    /**
     * Default constructor for inflating DashboardBehaviors from layout.
     *
     * @param context The {@link Context}.
     * @param attrs The {@link AttributeSet}.
     */
    public DashboardBehavior (Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes come from the Dashboard styleable, and the array is recycled once every value
        // has been read.
        final TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.Dashboard);

        // peekValue gives the raw value. A raw value equal to PEEK_HEIGHT_AUTO (-1) selects auto
        // mode instead of being converted as a dimension, and a missing attribute also ends in
        // auto mode through the default.
        TypedValue value = arr.peekValue(R.styleable.Dashboard_peekHeight);
        if (value != null && value.data == PEEK_HEIGHT_AUTO) {
            setPeekHeight(value.data);
        } else {
            setPeekHeight(arr.getDimensionPixelSize(
                    R.styleable.Dashboard_peekHeight, PEEK_HEIGHT_AUTO));
        }

        // Both flags default to false when the attribute is absent.
        setHalfExpandedAllowed(
                arr.getBoolean(R.styleable.Dashboard_allowHalfExpanded, false));
        setHideable(arr.getBoolean(R.styleable.Dashboard_hideable, false));
        // A thumbId of 0 makes the scrolling child the thumb. A dashboardId of 0 turns off all
        // dashboard offsetting.
        thumbId = arr.getResourceId(R.styleable.Dashboard_thumbId, 0);
        dashboardId = arr.getResourceId(R.styleable.Dashboard_dashboardId, 0);

        arr.recycle();
        
        // Snap margin of 20 dp, converted to pixels through DensityUtil2.dp2px.
        snapMargin = DensityUtil2.dp2px(context, 20.0F);
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        
        // The listener consumes a tap only when a TapListener is set. Otherwise it returns the
        // default result.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            
            
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onTap();
                    return true;
                }
                return super.onSingleTapUp(e);
            }
        });
    }

    @Override
    public Parcelable onSaveInstanceState(CoordinatorLayout parent, V child) {
        // Only the state is saved. The positions are recomputed from it on the next layout.
        return new SavedState(super.onSaveInstanceState(parent, child), state);
    }

    @Override
    public void onRestoreInstanceState(CoordinatorLayout parent, V child, Parcelable state) {
        // The cast assumes the parcelable came from onSaveInstanceState here, as SavedState.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(parent, child, savedState.getSuperState());
        // Intermediate states are restored as collapsed state
        if (savedState.state == STATE_DRAGGING || savedState.state == STATE_SETTLING) {
            this.state = STATE_COLLAPSED;
        } else {
            this.state = savedState.state;
        }
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // Passing fitsSystemWindows on from the parent lets the panel receive the same window
        // insets.
        if (ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child)) {
            child.setFitsSystemWindows(true);
        }
        // The top before the parent's layout is reapplied for dragging and settling, so a relayout
        // mid-gesture does not make the panel jump.
        int savedTop = child.getTop();
        // First let the parent lay it out
        parent.onLayoutChild(child, layoutDirection);
        // Offset the bottom sheet
        parentHeight = parent.getHeight();
        int peekHeight;
        // Auto example: a 1080 by 1920 parent gives 1920 - 1080 * 9 / 16 = 1920 - 607 = 1313. Only
        // when that falls below minPeekHeight is the minimum used.
        if (peekHeightAuto) {
            if (this.minPeekHeight == 0) {
                this.minPeekHeight = 100;
            }
            peekHeight = Math.max(this.minPeekHeight, parentHeight - parent.getWidth() * 9 / 16);
        } else {
            peekHeight = this.peekHeight;
        }
        // The default is computed only while the value is not positive. A later change in the
        // child's height does not update it.
        if (hiddenHeight <= 0) {
            hiddenHeight = child.getHeight() / 2;
        }
        // Example: parent 1000 high, child 800, peek 200 and hidden height 400 give expandedTop
        // 200, collapsedTop 800 and hiddenTop 600.
        expandedTop = Math.max(0, parentHeight - child.getHeight());
        collapsedTop = Math.max(parentHeight - peekHeight, expandedTop);
        hiddenTop = Math.max(parentHeight - hiddenHeight, expandedTop);
        // Each offset is added to the top the parent just assigned. Half-expanded while not
        // allowed matches no branch, so the panel stays where the parent put it.
        if (state == STATE_EXPANDED) {
            ViewCompat.offsetTopAndBottom(child, expandedTop);
        } else if (halfExpandedAllowed && state == STATE_HALF_EXPANDED) {
            ViewCompat.offsetTopAndBottom(child, parentHeight);
        } else if (state == STATE_HIDDEN) {
            ViewCompat.offsetTopAndBottom(child, hiddenTop);
        } else if (state == STATE_COLLAPSED) {
            ViewCompat.offsetTopAndBottom(child, collapsedTop);
        } else if (state == STATE_DRAGGING || state == STATE_SETTLING) {
            ViewCompat.offsetTopAndBottom(child, savedTop - child.getTop());
        }
        // The helper is created once and reused across later layouts.
        if (viewDragHelper == null) {
            viewDragHelper = ViewDragHelper.create(parent, dragCallback);
        }
        viewRef = new WeakReference<>(child);
        // The scrolling child and every weak reference are refreshed on each layout, so changes in
        // the child's view tree are picked up.
        View scrollingChild = findScrollingChild(child);
        scrollingChildRef = new WeakReference<>(scrollingChild);
        
        if (thumbId == 0) {
            thumbRef = new WeakReference<>(scrollingChild);
        } else {
            View thumbView = child.findViewById(this.thumbId);
            // A non-zero thumbId must resolve inside the child, or layout throws.
            if (thumbView == null) {
                throw new IllegalArgumentException("can not find thumb view by ID #" + thumbId);
            }
            thumbRef = new WeakReference<>(thumbView);
        }
        
        if (dashboardId != 0) {
            View dashboardView;
            // The lookup and the listener happen only on the first layout, so the listener is
            // never attached twice.
            if (dashboardRef == null) {
                dashboardView = child.findViewById(dashboardId);
                dashboardRef = new WeakReference<>(dashboardView);
                // Any layout of the dashboard view clears the cached top, so the next
                // onLayoutChild reads its newly laid-out position.
                dashboardView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right,
                                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        dashboardOffset = UNSET_INT;
                    }
                });
            } else {
                dashboardView = dashboardRef.get();
            }
            if (dashboardView != null) {
                // Read right after the parent's layout, while the view is still at its laid-out
                // top and has no offset applied.
                if (dashboardOffset == UNSET_INT) {
                    dashboardOffset = dashboardView.getTop();
                }
                final int childTop = child.getTop();
                if (childTop <= expandedTop) {
                    //展开状态，dashboard view 回到原始位置
                    int topOffset = dashboardOffset - dashboardView.getTop();
                    if (topOffset != 0) {
                        ViewCompat.offsetTopAndBottom(dashboardView, topOffset);
                    }
                } else if (childTop <= hiddenTop) {
                    //在展开和hidden之间，dashboard view 随底部pane一起偏移
                    int diff = childTop - expandedTop;
                    int topOffset = dashboardOffset - dashboardView.getTop();
                    // Example: expandedTop 200, childTop 500 and dashboardOffset 50 give diff 300
                    // and a dashboard top of -250, so it stays on screen at 500 - 250 = 250, the
                    // same as 200 + 50 when expanded.
                    ViewCompat.offsetTopAndBottom(dashboardView, topOffset - diff);
                } else {
                    //低于hidden位置，dashboard view 保持在hidden时的偏移
                    int diff = hiddenTop - expandedTop;
                    int topOffset = dashboardOffset - dashboardView.getTop();
                    ViewCompat.offsetTopAndBottom(dashboardView, topOffset - diff);
                }
            }
        }
        
        // Returning true tells CoordinatorLayout that this behavior has laid out the child.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // Marking the gesture as ignored also stops onTouchEvent's move handling from capturing
        // the panel.
        if (!child.isShown() || locked) {
            ignoreTouch = true;
            return false;
        }
        gestureDetector.onTouchEvent(event);
        final int action = event.getActionMasked();
        // A new gesture starts a fresh velocity tracker and clears activePointerId.
        if (action == MotionEvent.ACTION_DOWN) {
            resetVelocityTracker();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL end the gesture, so the per-gesture flags are cleared. An ignored
                // gesture returns without consulting the helper.
                touchingScrollChild = false;
                activePointerId = ViewDragHelper.INVALID_POINTER;
                if (ignoreTouch) {
                    ignoreTouch = false;
                    return false;
                }
                if (draggingFromThumb) {
                    draggingFromThumb = false;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                int touchX = (int) event.getX();
                initialY = (int) event.getY();
                View thumbView = thumbRef.get();
                View dashboardView = dashboardRef != null ? dashboardRef.get() : null;
                // A thumb drag needs both views. A touch on the thumb that also lands inside the
                // dashboard view does not count.
                if (thumbView != null && dashboardView != null) {
                    if (parent.isPointInChildBounds(thumbView, touchX, initialY)
                            && !parent.isPointInChildBounds(dashboardView, touchX, initialY)) {
                        draggingFromThumb = true;
                    }
                }
                View scroll = scrollingChildRef.get();
                if (scroll != null && parent.isPointInChildBounds(scroll, touchX, initialY)) {
                    activePointerId = event.getPointerId(event.getActionIndex());
                    touchingScrollChild = true;
                }
                // With Java precedence this reads (A && B) || !draggingFromThumb, so any gesture
                // that did not start on the thumb is ignored.
                ignoreTouch = activePointerId == ViewDragHelper.INVALID_POINTER && !parent.isPointInChildBounds(child, touchX, initialY) || !draggingFromThumb;
                break;

            case MotionEvent.ACTION_MOVE:
                break;
            default:
                break;
        }
        // The helper's own interception runs only for gestures that are not ignored. It captures
        // through tryCaptureView.
        if (!ignoreTouch && viewDragHelper.shouldInterceptTouchEvent(event)) {
            return true;
        }
        // We have to handle cases that the ViewDragHelper does not capture the bottom sheet because
        // it is not the top most view of its parent. This is not necessary when the touch event is
        // happening over the scrolling content as nested scrolling logic handles that case.
        View scroll = scrollingChildRef.get();
        // All of these must hold: a move, a gesture not ignored, not already dragging, the pointer
        // outside the scrolling child, and vertical travel from initialY beyond the helper's touch
        // slop.
        return action == MotionEvent.ACTION_MOVE && !ignoreTouch && state != STATE_DRAGGING &&
                (scroll == null ||
                        !parent.isPointInChildBounds(scroll, (int) event.getX(), (int) event.getY()))
                && Math.abs(initialY - event.getY()) > viewDragHelper.getTouchSlop();
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // While locked, every event is consumed, so it does not reach views under the panel.
        if (locked) {
            return true;
        }
        if (!child.isShown()) {
            return false;
        }
        int action = event.getActionMasked();
        // A DOWN during an active drag is consumed without reaching the helper or the tracker.
        if (state == STATE_DRAGGING && action == MotionEvent.ACTION_DOWN) {
            return true;
        }
        // The helper gets events only for thumb drags. UP and CANCEL are always passed on so the
        // helper can release a capture and reset.
        if (viewDragHelper != null && (draggingFromThumb
                || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_UP
        )) {
            viewDragHelper.processTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_DOWN) {
            resetVelocityTracker();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        // Capturing explicitly skips tryCaptureView, which refuses unless the panel itself is the
        // scrolling child. This is what starts a thumb drag.
        if (action == MotionEvent.ACTION_MOVE &&
                !ignoreTouch && Math.abs(initialY - event.getY()) > viewDragHelper.getTouchSlop()) {
            viewDragHelper.captureChildView(child, event.getPointerId(event.getActionIndex()));
        }
        return !ignoreTouch;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull V child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes) {
        lastNestedDy = 0;
        nestedScrolled = false;
        // Only vertical nested scrolls are followed, and none while locked. Per-scroll tracking
        // resets here.
        return !locked && (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                  @NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        // Debug log on every pre-scroll step.
        Log.d(TAG, "onNestedPreScroll: dy = " + dy);
        // Steps from any view other than the tracked scrolling child are left alone.
        if (target != scrollingChildRef.get()) {
            return;
        }
        int currentTop = child.getTop();
        int newTop = currentTop - dy;
        // Upward example: currentTop 300, expandedTop 200 and dy 150 give newTop 150. Only 100 is
        // consumed and the panel stops at 200, leaving 50 for the scrolling child.
        if (dy > 0) { // Upward
            if (newTop < expandedTop) {
                consumed[1] = currentTop - expandedTop;
                ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                dispatchState(STATE_EXPANDED);
            } else {
                consumed[1] = dy;
                ViewCompat.offsetTopAndBottom(child, -dy);
                dispatchState(STATE_DRAGGING);
            }
        } else if (dy < 0) { // Downward
            // Downward steps move the panel only once the target cannot scroll further up, so the
            // content scrolls back to its start first. Otherwise nothing is consumed.
            if (!ViewCompat.canScrollVertically(target, -1)) {
                // Example without half-expanded: currentTop 780, collapsedTop 800 and dy -50 give
                // consumed -20, so the panel moves down 20 and stops at 800.
                if (newTop > collapsedTop && !halfExpandedAllowed) {
                    consumed[1] = currentTop - collapsedTop;
                    ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                    dispatchState(STATE_COLLAPSED);
                } else {
                    consumed[1] = dy;
                    ViewCompat.offsetTopAndBottom(child, -dy);
                    dispatchState(STATE_DRAGGING);
                }
            }
        }
        // offsetTopAndBottom does not go through the drag helper, so the position callback is
        // called by hand to update slide listeners and the dashboard view.
        dragCallback.onViewPositionChanged(child, child.getLeft(), child.getTop(), 0, 0);
        lastNestedDy = dy;
        nestedScrolled = true;
    }
    
    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                   @NonNull V child, @NonNull View target) {
        // Checked before the target test, so any nested scroll that ends at expandedTop sets the
        // expanded state.
        if (child.getTop() == expandedTop) {
            dispatchState(STATE_EXPANDED);
            return;
        }
        if (target != scrollingChildRef.get() || !nestedScrolled) {
            return;
        }
        
        int top;
        @StateDef int targetState;
        // Finger moving up. Example with hiddenTop 600 and a 60-pixel margin: a top of 560 is at
        // least 540, so the panel snaps to hidden, while a top of 500 goes to expanded.
        if (lastNestedDy > 0) {
            if (child.getTop() >= hiddenTop - snapMargin) {
                top = hiddenTop;
                targetState = STATE_HIDDEN;
            } else {
                top = expandedTop;
                targetState = STATE_EXPANDED;
            }
        } else if (halfExpandedAllowed &&
                shouldHideOnFling(child, getCurrentYVelocity())) {
            top = parentHeight;
            targetState = STATE_HALF_EXPANDED;
        } else if (lastNestedDy != 0) {
            if (child.getTop() > hiddenTop + snapMargin) {
                top = collapsedTop;
                targetState = STATE_COLLAPSED;
            } else {
                top = hiddenTop;
                targetState = STATE_HIDDEN;
            }
        } else {
            // No direction, so the nearest rest top wins. Example with tops 200, 600 and 800 and a
            // current top of 650: distances 450, 50 and 150 choose hidden. A tie with collapsed
            // goes to collapsed.
            int topHalf = Math.abs(child.getTop() - expandedTop);
            int hiddenHalf = Math.abs(child.getTop() - hiddenTop);
            int collapsedHalf = Math.abs(child.getTop() - collapsedTop);
            
            if (topHalf < collapsedHalf) {
                if (topHalf < hiddenHalf) {
                    top = expandedTop;
                    targetState = STATE_EXPANDED;
                } else {
                    top = hiddenTop;
                    targetState = STATE_HIDDEN;
                }
            } else if (hiddenHalf < collapsedHalf) {
                top = hiddenTop;
                targetState = STATE_HIDDEN;
            } else {
                top = collapsedTop;
                targetState = STATE_COLLAPSED;
            }
        }
        // smoothSlideViewTo returns false when the panel is already there, and then the target
        // state is set at once without a settle loop.
        if (viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
            dispatchState(STATE_SETTLING);
            postSettle(child, targetState);
        } else {
            dispatchState(targetState);
        }
        // Cleared so a later stop with no new pre-scroll does not settle again.
        nestedScrolled = false;
    }

    /**
     * Used by NestedScrollingChild.
     *
     * @param coordinatorLayout The {@link CoordinatorLayout}.
     * @param child The {@link View}.
     * @param target The view that received the touch.
     * @param velocityX The x velocity.
     * @param velocityY The y velocity.
     * @return Whether it ended in hijacking the scrolling child's touch
     */
    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout,
                                    @NonNull V child, @NonNull View target, float velocityX, float velocityY) {
        // Consumes the fling while the panel is not expanded, so the scrolling child does not
        // fling then. When expanded, the base behavior decides.
        return (target == scrollingChildRef.get()) &&
                        (state != STATE_EXPANDED ||
                        super.onNestedPreFling(coordinatorLayout, child, target, velocityX,
                                velocityY));
    }

    /**
     * 获取背景图片在当前容器的位置
     */
    public final int getBackgroundOffset () {
        // Panel top plus the top of R.id.dashboard_background inside it, when that view exists.
        // Before layout the panel part is 0.
        int offset = getViewTop();
        View v = viewRef != null ? viewRef.get() : null;
        View background = v != null ? v.findViewById(R.id.dashboard_background) : null;
        if (background != null) {
            offset += background.getTop();
        }
        return offset;
    }
    /**
     * Sets the height of the bottom sheet when it is collapsed.
     *
     * @param peekHeight The height of the collapsed bottom sheet in pixels, or
     * {@link #PEEK_HEIGHT_AUTO} to configure the sheet to peek automatically at 16:9 ratio
     * keyline.
     *
     * @attr ref R.styleable#Dashboard_peekHeight
     */
    public final void setPeekHeight (int peekHeight) {
        // Before a layout, only the fields change. The tops are computed on the first
        // onLayoutChild.
        boolean layout = false;
        if (peekHeight == PEEK_HEIGHT_AUTO) {
            if (!peekHeightAuto) {
                peekHeightAuto = true;
                layout = true;
            }
        } else if (peekHeightAuto || this.peekHeight != peekHeight) {
            peekHeightAuto = false;
            // Negative values are stored as 0.
            this.peekHeight = Math.max(0, peekHeight);
            // This uses the unclamped argument. The next onLayoutChild recomputes collapsedTop
            // with its clamp.
            collapsedTop = parentHeight - peekHeight;
            layout = true;
        }
        // A relayout is requested only while collapsed, since no other rest top depends on the
        // peek height.
        if (layout && state == STATE_COLLAPSED && viewRef != null) {
            V view = viewRef.get();
            if (view != null) {
                // The request is skipped while ActivityLaunchUtil.isViewInLayout reports true for
                // the view.
                if (!ActivityLaunchUtil.isViewInLayout(view)) {
                    view.requestLayout();
                }
            }
        }
    }

    /**
     * Gets the height of the bottom sheet when it is collapsed.
     *
     * @return The height of the collapsed bottom sheet in pixels, or {@link #PEEK_HEIGHT_AUTO} if
     * the sheet is configured to peek automatically at 16:9 ratio keyline
     *
     * @attr ref R.styleable#Dashboard_peekHeight
     */
    public final int getPeekHeight () {
        // In auto mode this returns PEEK_HEIGHT_AUTO, not the computed height.
        return peekHeightAuto ? PEEK_HEIGHT_AUTO : peekHeight;
    }

    /**
     * Returns 0 before layout or when no thumb view resolved.
     */
    public int getThumbHeight () {
        View thumbView = thumbRef != null ? thumbRef.get() : null;
        return thumbView != null ? thumbView.getHeight() : 0;
    }

    /**
     * 设置隐藏时的高度
     *
     * @param height 高度像素
     */
    public void setHiddenHeight (int height) {
        // Before the first layout only the value is stored. onLayoutChild then uses it and skips
        // its half-height default.
        hiddenHeight = height;
        if (parentHeight > 0) {
            hiddenTop = Math.max(parentHeight - hiddenHeight, expandedTop);
            if (state == STATE_HIDDEN) {
                if (viewRef == null) return;
                final View view = viewRef.get();
                if (view == null) return;
                ViewParent parent = view.getParent();
                // If a layout is pending, the slide is posted so it starts from the positions
                // after that layout.
                if (parent != null && parent.isLayoutRequested() && ViewCompat.isAttachedToWindow(view)) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            startSettling(view, STATE_HIDDEN);
                        }
                    });
                } else {
                    startSettling(view, STATE_HIDDEN);
                }
            }
        }
    }

    /**
     * 返回bottom sheet 原点 距离 父容器的高度
     */
    public int getViewTop () {
        // Returns 0 before layout or once the panel is gone.
        final View view = viewRef != null ? viewRef.get() : null;
        return view != null ? view.getTop() : 0;
    }

    /**
     * 可见高度
     */
    public int getVisibleHeight () {
        // Example: parent 1000 and top 600 give 400. At half-expanded the top is parentHeight,
        // giving 0.
        final View view = viewRef != null ? viewRef.get() : null;
        return view != null ? parentHeight - view.getTop() : 0;
    }

    /**
     * 设置是否支持中间状态
     *
     * @param allowed {@code true} to allow {@link #STATE_HALF_EXPANDED}.
     *
     * @attr ref R.styleable#Dashboard_allowHalfExpanded
     */
    public void setHalfExpandedAllowed (boolean allowed) {
        // Read on each drag, scroll and settle, so it takes effect without a relayout.
        halfExpandedAllowed = allowed;
    }

    /**
     * 是否支持中间状态
     */
    public boolean isHalfExpandedAllowed () {
        return halfExpandedAllowed;
    }

    /**
     * Used only in shouldHideOnFling, which runs only when half-expanded is allowed.
     */
    public void setHideable (boolean hideable) {
        this.hideable = hideable;
    }

    /**
     * Gets whether this bottom sheet can hide when it is swiped down.
     *
     * @return {@code true} if this bottom sheet can hide.
     *
     * @attr ref R.styleable#Dashboard_hideable
     */
    public boolean isHideable () {
        return hideable;
    }

    /**
     * 添加回调方法
     */
    public boolean addCallback (StateCallback callback) {
        // Returns false if the same instance is already registered.
        return callbacks.add(callback);
    }

    /**
     * 清空回调方法
     */
    public void clearCallbacks () {
        callbacks.clear();
    }

    /**
     * 移除回调方法
     */
    public boolean removeCallback (StateCallback callback) {
        return callbacks.remove(callback);
    }

    /**
     * Replaces any earlier listener. With null, the tap is not consumed.
     */
    public void setTapListener (TapListener listener) {
        this.tapListener = listener;
    }

    /**
     * Sets the state of the bottom sheet. The bottom sheet will transition to that state with
     * animation.
     *
     * @param state One of {@link #STATE_COLLAPSED}, {@link #STATE_EXPANDED},
     *              {@link #STATE_HIDDEN} or {@link #STATE_HALF_EXPANDED}.
     */
    public final void setState (@StateDef final int state) {
        // A request for the current state does nothing, even if the panel has been moved since.
        if (state == this.state) {
            return;
        }
        // Before the first layout, only the rest states are stored (half-expanded only when
        // allowed), and any other value is dropped without notice.
        if (viewRef == null) {
            // The view is not laid out yet; modify state and let onLayoutChild handle it later
            if (state == STATE_COLLAPSED || state == STATE_EXPANDED ||
                    state == STATE_HIDDEN || (halfExpandedAllowed && state == STATE_HALF_EXPANDED)) {
                this.state = state;
            }
            return;
        }
        final View view = viewRef.get();
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        // If a layout is pending, the settle is posted so it starts from the positions after that
        // layout.
        if (parent != null && parent.isLayoutRequested() && ViewCompat.isAttachedToWindow(view)) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    startSettling(view, state);
                }
            });
        } else {
            startSettling(view, state);
        }
    }

    public int getSlideRange () {
        // Example: hiddenTop 600 and expandedTop 200 give 400.
        return hiddenTop - expandedTop;
    }
    /**
     * Gets the current state of the bottom sheet.
     *
     * @return One of {@link #STATE_EXPANDED}, {@link #STATE_COLLAPSED}, {@link #STATE_DRAGGING},
     * {@link #STATE_SETTLING}, {@link #STATE_HIDDEN} and {@link #STATE_HALF_EXPANDED}.
     */
    @StateDef
    public final int getState() {
        return state;
    }

    /**
     * The state is stored before callbacks run, so getState inside a callback already returns the
     * new value. It requires viewRef to have been set by a layout.
     */
    private void dispatchState(@StateDef int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        View bottomSheet = viewRef.get();
        if (bottomSheet != null && !callbacks.isEmpty()) {
            // Callbacks are notified from an array copy, so one can add or remove callbacks during
            // notification without disturbing the loop.
            StateCallback[] callbackArray = new StateCallback[callbacks.size()];
            callbacks.toArray(callbackArray);
            for (StateCallback callback : callbackArray) {
                callback.onStateChanged(bottomSheet, state);
            }
        }
    }

    
    /**
     * Also clears activePointerId, so velocity and capture checks do not use a pointer from an
     * earlier gesture.
     */
    private void resetVelocityTracker () {
        activePointerId = ViewDragHelper.INVALID_POINTER;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
    
    /**
     * Example without hideable: peek 200, collapsedTop 800, top 820 and yvel 1500 project 820 +
     * 150 = 970, and 170 / 200 = 0.85 is above 0.5, so the answer is true. Any top above
     * collapsedTop answers false.
     */
    private boolean shouldHideOnFling (View child, float yvel) {
        if (hideable) {
            return true;
        }
        if (child.getTop() < collapsedTop) {
            return false;
        }
        float newTop = child.getTop() + yvel * HIDE_FRICTION;
        // With the automatic keyline the peek height is taken from collapsedTop, since
        // onLayoutChild never updates the peekHeight field.
        return (Math.abs(newTop - collapsedTop) / (float) (peekHeightAuto ? parentHeight - collapsedTop : peekHeight) > HIDE_THRESHOLD);
    }
    
    /**
     * Depth-first search that returns the first view with nested scrolling enabled, starting with
     * the given view. A Dashboard instance is not returned, though its children are still searched
     * if it is a ViewGroup.
     */
    private View findScrollingChild(View view) {
        if (ViewCompat.isNestedScrollingEnabled(view) && !(view instanceof Dashboard)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                View scrollingChild = findScrollingChild(group.getChildAt(i));
                if (scrollingChild != null) {
                    return scrollingChild;
                }
            }
        }
        return null;
    }

    private float getCurrentYVelocity () {
        // Units of 1000 give pixels per second, capped at maxFlingVelocity. Positive values mean
        // downward.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        return velocityTracker.getYVelocity(activePointerId);
    }

    /**
     * Maps a rest state to its top. DRAGGING, SETTLING, and half-expanded when not allowed throw
     * IllegalArgumentException.
     */
    private void startSettling (View child, int state) {
        int top;
        if (state == STATE_COLLAPSED) {
            top = collapsedTop;
        } else if (state == STATE_EXPANDED) {
            top = expandedTop;
        } else if (state == STATE_HIDDEN) {
            top = hiddenTop;
        } else if (halfExpandedAllowed && state == STATE_HALF_EXPANDED) {
            top = parentHeight;
        } else {
            throw new IllegalArgumentException("Illegal state argument: " + state);
        }
        // A settle already running is aborted so the helper can start toward the new top.
        if (this.state == DashboardBehavior.STATE_SETTLING) {
            viewDragHelper.abort();
        }
        if (viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
            dispatchState(STATE_SETTLING);
            postSettle(child, state);
        } else {
            dispatchState(state);
        }
    }
    
    /**
     * The single settle loop in flight, kept so a new settle can cancel it.
     */
    private DashboardBehavior<V>.SettleRunnable settleRunnable = null;

    private void postSettle(View child, int targetState) {
        if (settleRunnable != null) {
            // The previous loop is removed first, so two runnables never compete to dispatch their
            // target states.
            child.removeCallbacks(settleRunnable);
        }
        settleRunnable = new SettleRunnable(child, targetState);
        ViewCompat.postOnAnimation(child, settleRunnable);
    }
    
    /**
     * Offset ranges: below collapsedTop it is negative, from collapsedTop to hiddenTop it runs 0
     * to 1, and above hiddenTop it runs 1 to 2. Example with tops 200, 600 and 800 in a 1000-high
     * parent: top 900 gives -0.5, 700 gives 0.5 and 400 gives 1.5.
     */
    private void dispatchOnSlide (int top) {
        View bottomSheet = viewRef.get();
        if (bottomSheet != null && !callbacks.isEmpty()) {
            float slideOffset = (top > collapsedTop ? (float) (collapsedTop - top) / (parentHeight - collapsedTop) :
                    (top > hiddenTop ? (float) (collapsedTop - top) / (collapsedTop - hiddenTop) : (float) (hiddenTop - top) / (hiddenTop - expandedTop) + 1f));
            StateCallback[] callbackArray = new StateCallback[callbacks.size()];
            callbacks.toArray(callbackArray);
            for (StateCallback callback : callbackArray) {
                callback.onSlide(bottomSheet, slideOffset);
            }
        }
    }
    
    /**
     * Handles drags for the helper and also receives the manual position updates from
     * onNestedPreScroll.
     */
    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // No new capture while a drag is running or when the gesture began on the scrolling
            // child.
            if (state == STATE_DRAGGING) {
                return false;
            }
            if (touchingScrollChild) {
                return false;
            }
            // When expanded, a pointer on content that can still scroll up is left to the content,
            // so the panel moves only once the content reaches its top.
            if (state == STATE_EXPANDED && activePointerId == pointerId) {
                View scroll = scrollingChildRef.get();
                if (scroll != null && scroll.canScrollVertically(-1)) {
                    // 如果滚动view还可以向上滚动，我们先让滚动view滚动，等滚动到临界点了，再滑动这个view
                    return false;
                }
            }
            // Otherwise capture is allowed only when the panel itself is the scrolling child.
            // Thumb drags are captured through onTouchEvent instead.
            return scrollingChildRef != null && scrollingChildRef.get() == child;
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            dispatchOnSlide(top);

            if (dashboardRef != null) {
                //根据偏移量动态调整dashboard的offset
                View dashboard = dashboardRef.get();
                if (dashboard != null) {
                    // Same cancelling offset as onLayoutChild, applied on every position change
                    // during drags, settles and nested scrolls.
                    if (top <= expandedTop) {
                        int topOffset = dashboardOffset - dashboard.getTop();
                        if (topOffset != 0) {
                            ViewCompat.offsetTopAndBottom(dashboard, topOffset);
                        }
                    } else {
                        // Same cancelling offset as in onLayoutChild. At or below hiddenTop the
                        // offset is frozen at the hidden value.
                        int diff = Math.min(top, hiddenTop) - expandedTop;
                        int topOffset = dashboardOffset - dashboard.getTop();
                        ViewCompat.offsetTopAndBottom(dashboard, topOffset - diff);
                    }
                }
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // The class's STATE_DRAGGING is 1, the same value as ViewDragHelper.STATE_DRAGGING, so
            // this matches the helper's dragging state. Any other helper state clears
            // draggingFromThumb.
            if (state == STATE_DRAGGING) {
                dispatchState(STATE_DRAGGING);
            } else if (draggingFromThumb) {
                draggingFromThumb = false;
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // Releases of drags that did not start on the thumb are ignored, so no settle runs for
            // them.
            if (!draggingFromThumb) return;
            int top;
            @StateDef int targetState;
            // Screen y grows downward, so negative velocity means up. The choices match
            // onStopNestedScroll, with the release velocity in place of the last dy.
            if (yvel < 0) { // Moving up
                if (releasedChild.getTop() >= hiddenTop - snapMargin) {
                    top = hiddenTop;
                    targetState = STATE_HIDDEN;
                } else {
                    top = expandedTop;
                    targetState = STATE_EXPANDED;
                }
            } else if (halfExpandedAllowed && shouldHideOnFling(releasedChild, yvel)) {
                top = parentHeight;
                targetState = STATE_HALF_EXPANDED;
            } else if (yvel != 0) {
                if (releasedChild.getTop() > hiddenTop + snapMargin) {
                    top = collapsedTop;
                    targetState = STATE_COLLAPSED;
                } else {
                    top = hiddenTop;
                    targetState = STATE_HIDDEN;
                }
            } else {
                int currentTop = releasedChild.getTop();
                int expandedHalf = Math.abs(currentTop - expandedTop);
                int hiddenHalf = Math.abs(currentTop - hiddenTop);
                int collapsedHalf = Math.abs(currentTop - collapsedTop);

                if (expandedHalf < collapsedHalf) {
                    if (expandedHalf < hiddenHalf) {
                        top = expandedTop;
                        targetState = STATE_EXPANDED;
                    } else {
                        top = hiddenTop;
                        targetState = STATE_HIDDEN;
                    }
                } else if (hiddenHalf < collapsedHalf) {
                    top = hiddenTop;
                    targetState = STATE_HIDDEN;
                } else {
                    top = collapsedTop;
                    targetState = STATE_COLLAPSED;
                }
            }
            // settleCapturedViewAt returns false when the panel is already at the top, and then
            // the target state is set at once.
            if (viewDragHelper.settleCapturedViewAt(releasedChild.getLeft(), top)) {
                dispatchState(STATE_SETTLING);
                postSettle(releasedChild, targetState);
            } else {
                dispatchState(targetState);
            }
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // Keeps drags between expandedTop and either parentHeight or collapsedTop. Example:
            // with tops 200 and 800 and no half-expanded, a drag to 900 is held at 800.
            return clamp(top, expandedTop, halfExpandedAllowed ?
                    parentHeight :
                    collapsedTop);
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Returning the current left blocks all horizontal movement.
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // Matches the clamp range. A non-zero value lets the helper treat the panel as
            // vertically draggable.
            if (halfExpandedAllowed) {
                return parentHeight - expandedTop;
            } else {
                return collapsedTop - expandedTop;
            }
        }
    };

    /**
     * Set when the last ACTION_DOWN fell on the scrolling child. It keeps tryCaptureView from
     * capturing and is cleared on UP or CANCEL.
     */
    private boolean touchingScrollChild;
    /**
     * Set on a down over the thumb and outside the dashboard view. It gates the helper's events
     * and onViewReleased.
     */
    private boolean draggingFromThumb = false;
    /**
     * Bounds value to the range from min to max, with min checked first.
     */
    private static int clamp (int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * When true, interception ignores the gesture, onTouchEvent consumes every event, and nested
     * scrolls are refused.
     */
    private boolean locked = false;

    /**
     * Takes effect on the next event or nested scroll. A settle already running still finishes.
     */
    public void setLocked (boolean locked) {
        this.locked = locked;
    }

    /**
     * Holds the state int after the superclass state, written and read in that order.
     */
    private static class SavedState extends AbsSavedState {
        @StateDef
        final int state;

        SavedState(Parcel source) {
            this(source, null);
        }

        SavedState(Parcel source, ClassLoader loader) {
            super(source, loader);
            //noinspection ResourceType
            state = source.readInt();
        }

        SavedState(Parcelable superState, @StateDef int state) {
            super(superState);
            this.state = state;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(state);
        }

        /**
         * A ClassLoaderCreator, so the platform can restore with or without a class loader, and
         * both paths build the state the same way.
         */
        public static final Creator<SavedState> CREATOR =
                new ClassLoaderCreator<SavedState>() {
                    @Override
                    public SavedState createFromParcel (Parcel in, ClassLoader loader) {
                        return new SavedState(in, loader);
                    }

                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in, null);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    /**
     * Advances the helper by one step per animation frame and reposts itself until settling
     * finishes. Then it sets the target state, which is what finally moves the state out of
     * SETTLING.
     */
    private class SettleRunnable implements Runnable  {

        private final View view;
        @StateDef
        private final int targetState;

        SettleRunnable (View view, @StateDef int targetState) {
            this.view = view;
            this.targetState = targetState;
        }

        @Override
        public void run() {
            // continueSettling(true) moves the panel, which also runs onViewPositionChanged for
            // slide callbacks and the dashboard view.
            if (viewDragHelper != null && viewDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(view, this);
            } else {
                dispatchState(targetState);
            }
        }
    }

    /**
     * Both methods run on the thread that moves the panel, from an array copy of the registered
     * set.
     */
    public interface StateCallback {
        /**
         * Called when the bottom sheet changes its state.
         *
         * @param bottomSheet The bottom sheet view.
         * @param newState    The new state. This will be one of {@link #STATE_DRAGGING},
         *                    {@link #STATE_SETTLING}, {@link #STATE_EXPANDED},
         *                    {@link #STATE_COLLAPSED}, {@link #STATE_HIDDEN}, or {@link
         *                    #STATE_HALF_EXPANDED}.
         */
        void onStateChanged(@NonNull View bottomSheet, @StateDef int newState);

        /**
         * Called when the bottom sheet is being dragged.
         *
         * @param bottomSheet The bottom sheet view.
         * @param slideOffset The new offset of this bottom sheet. Offset increases as this
         *                    bottom sheet is moving upward. From 0 to 1 the sheet is between
         *                    collapsed and hidden states, from 1 to 2 it is between hidden and
         *                    expanded states, and below 0 it is below the collapsed state.
         */
        void onSlide(@NonNull View bottomSheet, float slideOffset);
    }

    /**
     * Called on a single tap up seen during interception, only while the panel is shown and
     * unlocked.
     */
    public interface TapListener {
        void onTap ();
    }
}
