/*
 * Feeds live display points from RemoteServiceManager to the abstract onDisplayPoint on the UI
 * thread. It listens only while the screen is resumed: the listener is added in onResume and
 * removed in onPause.
 */
package im.xingzhe.activity;

import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.util.BikeLogger;

public abstract class BaseDisplayActivity extends BaseActivity {

    RemoteServiceManager.DisplayListener displayListener = new RemoteServiceManager.DisplayListener() {
        @Override
        public void onDisplayPoint(final DisplayPoint displayPoint) {
            BikeLogger.logVerbose("zdf", "[BaseDisplayActivity] displayPoint = " + displayPoint);
            // Null points are dropped; the others are re-posted to the UI thread before subclasses
            // see them.
            if (displayPoint != null) {
                BikeLogger.logVerbose("zdf", "[BaseDisplayActivity] displayPoint.getCadence() = " + displayPoint.getSteps() + ", displayPoint.getHeartrate() = " + displayPoint.getHeartrate());
                BaseDisplayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseDisplayActivity.this.onDisplayPoint(displayPoint);
                    }
                });
            }
        }
    };



    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the removal in onPause, so no points arrive while paused.
        RemoteServiceManager.getInstance().addListener(displayListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RemoteServiceManager.getInstance().removeListener(displayListener);
    }

    protected abstract void onDisplayPoint(DisplayPoint displayPoint);

}
