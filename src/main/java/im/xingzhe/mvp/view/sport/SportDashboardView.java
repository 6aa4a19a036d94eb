/*
 * Contract for the sport dashboard screen: attaching and detaching a map fragment, starting, and
 * reporting readiness, plus DashboardBehavior state callbacks.
 */
package im.xingzhe.mvp.view.sport;

import im.xingzhe.fragment.BaseMapFragment;
import im.xingzhe.util.ui.DashboardBehavior;

public interface SportDashboardView extends
        DashboardBehavior.StateCallback {

    void attachMap(BaseMapFragment mapFragment);

    void detachMap();

    void onStart();

    boolean isReady();
}
