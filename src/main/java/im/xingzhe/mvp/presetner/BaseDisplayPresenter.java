/*
 * Forwards DisplayPoint updates from the RemoteServiceManager singleton to subclasses on the
 * Handler's thread. clearMap registers the one shared listener and onMapReady unregisters it, so
 * subclasses get onDisplayPoint only between those two calls.
 */
package im.xingzhe.mvp.presetner;

import android.os.Handler;

import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.util.BikeLogger;

/**
 * 接收 DisplayPoint 的 Presenter 基类.
 */

abstract class BaseDisplayPresenter extends BasePresenter2 {

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the presenter, so
     * onDisplayPoint runs on that thread.
     */
    protected Handler handler = new Handler();

    private RemoteServiceManager.DisplayListener displayListener = new RemoteServiceManager.DisplayListener() {
        @Override
        public void onDisplayPoint(final DisplayPoint displayPoint) {
            // Null points are dropped and never posted.
            if (displayPoint != null) {
                BikeLogger.logVerbose("zdf", "[BaseDisplayPresenter] displayPoint.getCadence() = " +
                        displayPoint.getSteps() +  ", displayPoint.getHeartrate() = " + displayPoint.getHeartrate());
                // Posting moves delivery off whichever thread the manager calls the listener on.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseDisplayPresenter.this.onDisplayPoint(displayPoint);
                    }
                });
            }
        }
    };

    /**
     * 开始接收 DisplayPoint.
     */
    public void clearMap() {
        RemoteServiceManager manager = RemoteServiceManager.getInstance();
        manager.addListener(displayListener);
    }

    /**
     * 停止接收 DisplayPoint.
     */
    public void onMapReady() {
        RemoteServiceManager manager = RemoteServiceManager.getInstance();
        manager.removeListener(displayListener);
    }

    /**
     * Subclass hook, always called on the handler's thread with a non-null point.
     */
    protected abstract void onDisplayPoint(DisplayPoint displayPoint);
}
