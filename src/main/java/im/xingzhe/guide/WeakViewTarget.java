/*
 * Wraps a View in a weak reference and answers the GuideTarget queries from it: screen location,
 * global visible rect and size. A guide can then follow a view without keeping it alive. Every
 * method reads the reference again. Once the view has been collected, getLocation returns null,
 * measure leaves the rect untouched, and the size getters return 0. Instances are made only
 * through the static of factory.
 */
package im.xingzhe.guide;

import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.IdRes;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 弱引用{@link View}
 */
public class WeakViewTarget implements GuideTarget {

    private WeakReference<View> viewRef;

    private WeakViewTarget(View view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public int[] getLocation() {
        View view = getView();
        if (view == null) {
            return null;
        }
        // getLocationOnScreen fills index 0 with x and index 1 with y, both in screen pixels.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    @Override
    public void measure(Rect visibleRect, Point offset) {
        View view = getView();
        if (view == null) {
            return;
        }
        // The rect receives window coordinates. A non-null offset receives the view's global
        // offset.
        view.getGlobalVisibleRect(visibleRect, offset);
    }

    @Override
    public int getWidth() {
        View view = getView();
        return view != null ? view.getWidth() : 0;
    }

    @Override
    public int getHeight() {
        View view = getView();
        return view != null ? view.getHeight() : 0;
    }

    public View getView() {
        return viewRef != null ? viewRef.get() : null;
    }

    public View findViewById(@IdRes int viewId) {
        View view = getView();
        return view != null ? view.findViewById(viewId) : null;
    }

    public static WeakViewTarget of(View view) {
        return new WeakViewTarget(view);
    }

}
