/*
 * Defines a view that hosts guide overlays and can be asked to redraw, plus a callback that routes
 * redraws and delayed actions for a host.
 */
package im.xingzhe.guide;

public interface GuideHost {

    void invalidate();

    void setCallback(GuideHostCallback callback);

    interface GuideHostCallback {

        void onInvalidate(GuideHost host);

        void postGuideDelayed(GuideHost host, Runnable action, long delayMillis);

        void removeGuideCallbacks(GuideHost host, Runnable action, long delayMillis);
    }
}
