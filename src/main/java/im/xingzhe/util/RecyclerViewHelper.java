/*
 * Turns touches on a RecyclerView into per-item tap and long-press callbacks through a
 * GestureDetector, and turns child attach and detach into shown and hidden callbacks. Events go to
 * up to two Callbacks listeners, first then second. Nothing is reported until attach is called.
 * detach unhooks the view but keeps the listeners, while release also drops them.
 */
package im.xingzhe.util;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Item gestures of a RecyclerView (a tap selects, a long press opens a menu or starts a drag) and
 * the items that come into and go out of view, reported to one or two listeners.
 */
public class RecyclerViewHelper {

    /** Every callback of the helper; a listener overrides the ones it needs. */
    public interface Callbacks {
        /**
         * Every alias for an event is called, in a fixed order. A tap fires onItemClick,
         * onItemSelected and onViewHolderSelected; a long press fires onItemLongClick,
         * showItemMenu, onDragStart and onStartDrag. A listener that overrides two aliases of one
         * event runs twice.
         */
        default void onItemClick(RecyclerView.ViewHolder holder) {
        }

        default void onItemSelected(RecyclerView.ViewHolder holder) {
        }

        default void onViewHolderSelected(RecyclerView.ViewHolder holder) {
        }

        default void onItemLongClick(RecyclerView.ViewHolder holder) {
        }

        default void onDragStart(RecyclerView.ViewHolder holder) {
        }

        default void onStartDrag(RecyclerView.ViewHolder holder) {
        }

        default void showItemMenu(RecyclerView.ViewHolder holder) {
        }

        /**
         * Attach fires onItemShown, onViewAttached and onViewHolderAttached; detach fires only
         * onItemHidden and onViewDetached.
         */
        default void onViewAttached(RecyclerView.ViewHolder holder) {
        }

        default void onViewHolderAttached(RecyclerView.ViewHolder holder) {
        }

        default void onViewDetached(RecyclerView.ViewHolder holder) {
        }

        default void onItemShown(RecyclerView.ViewHolder holder) {
        }

        default void onItemHidden(RecyclerView.ViewHolder holder) {
        }
    }

    /**
     * These subinterfaces add no methods; they only name a listener's role.
     */
    public interface DragListener extends Callbacks {
    }

    public interface DragStartListener extends Callbacks {
    }

    public interface OnItemShownListener extends Callbacks {
    }

    public interface OnItemHiddenListener extends Callbacks {
    }

    private Callbacks first;
    private Callbacks second;
    private RecyclerView recyclerView;
    private GestureDetector gestureDetector;

    public RecyclerViewHelper(Callbacks first, Callbacks second) {
        this.first = first;
        // The same object passed twice is kept once, so it is not notified twice.
        this.second = second != first ? second : null;
    }

    public void setDragListener(DragListener dragListener) {
        // Replaces only the first listener; second stays.
        this.first = dragListener;
    }

    public void attach(RecyclerView recyclerView) {
        // Detaching first removes both listeners from any previously attached view, so attaching
        // twice never leaves the old view reporting.
        detach();
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
        // A new detector is made for each attach, bound to this view's context.
        gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                RecyclerView.ViewHolder holder = holderAt(e);
                if (holder == null) {
                    // A tap on empty space returns false and is not consumed.
                    return false;
                }
                for (Callbacks c : listeners()) {
                    c.onItemClick(holder);
                    c.onItemSelected(holder);
                    c.onViewHolderSelected(holder);
                }
                // true flows back through the detector to onInterceptTouchEvent, so the
                // RecyclerView intercepts the up event of a tap on an item.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                RecyclerView.ViewHolder holder = holderAt(e);
                if (holder == null) {
                    return;
                }
                for (Callbacks c : listeners()) {
                    c.onItemLongClick(holder);
                    c.showItemMenu(holder);
                    c.onDragStart(holder);
                    c.onStartDrag(holder);
                }
            }
        });
        recyclerView.addOnItemTouchListener(touchListener);
    }

    /**
     * A fresh array is built per event, first before second. After release it is empty, so events
     * are ignored.
     */
    private Callbacks[] listeners() {
        if (first != null && second != null) {
            return new Callbacks[]{first, second};
        }
        if (first != null || second != null) {
            return new Callbacks[]{first != null ? first : second};
        }
        return new Callbacks[0];
    }

    public void attachTo(RecyclerView recyclerView) {
        attach(recyclerView);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        attach(recyclerView);
    }

    /**
     * The listeners survive detach, so a later attach reports to them again.
     */
    public void detach() {
        if (recyclerView != null) {
            recyclerView.removeOnItemTouchListener(touchListener);
            recyclerView.removeOnChildAttachStateChangeListener(attachListener);
            recyclerView = null;
        }
    }

    public void release() {
        detach();
        first = null;
        second = null;
    }

    private RecyclerView.ViewHolder holderAt(MotionEvent e) {
        View child = recyclerView != null ? recyclerView.findChildViewUnder(e.getX(), e.getY()) : null;
        // Null when not attached, or when no child lies under the touch point.
        return child != null ? recyclerView.getChildViewHolder(child) : null;
    }

    private final RecyclerView.OnItemTouchListener touchListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // false until attach has created the detector.
            return gestureDetector != null && gestureDetector.onTouchEvent(e);
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Ignores callbacks that arrive after detach.
            if (recyclerView == null) {
                return;
            }
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            for (Callbacks c : listeners()) {
                c.onItemShown(holder);
                c.onViewAttached(holder);
                c.onViewHolderAttached(holder);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            if (recyclerView == null) {
                return;
            }
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            for (Callbacks c : listeners()) {
                c.onItemHidden(holder);
                c.onViewDetached(holder);
            }
        }
    };
}
