package im.xingzhe.mvp.view.sport.dashboards;

import android.view.View;

import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.mvp.view.sportdata.SportDisplay;
import im.xingzhe.util.ui.DashboardBehavior;
import im.xingzhe.view.sport.DeviceClickListener;
import im.xingzhe.view.theme.ThemeAware;

/**
 * A dashboard page that shows sport item views.
 */
public interface Dashboard extends ThemeAware {

    /**
     * let the layout follow the behavior while it slides
     */
    void enableScroll();

    /**
     * stop the layout from following the behavior while it slides
     */
    void disableScroll();

    /**
     * unregister callbacks and release held references
     */
    void release();

    /**
     * show a new point on the item views
     * @param point new DisplayPoint
     */
    void updatePoint(DisplayPoint point);

    /**
     * clear the point shown on the item views
     */
    void clearPoint();

    /**
     * @return whether the model of this dashboard is special
     */
    boolean isAvailable();

    /**
     * get this dashboard type
     * @return type of the model's style, 1 if there is none
     */
    int getDashboardType();
    
    /**
     * attach the drag helper when available and refresh the item views
     */
    void startAnimation();

    /**
     * put items held in view into the model
     */
    void saveState();

    /**
     * apply the model's items to the view and release the drag helper
     */
    void finishUpdate();

    /**
     * refresh the item view at position 1
     */
    void refreshItem();

    /**
     * 复位item views
     */
    void reset();

    /**
     * register click event to item view on dashboard
     * @param listener listener will be caller
     */
    void setDeviceClickListener(DeviceClickListener listener);

    /**
     * some item view should can be clicked and could receive callback
     * to deal with event
     * @param listener listener will be caller
     */
    void setItemClickListener(ItemClickListener listener);

    /**
     * set the index for this dashboard
     * @param index index for this dashboard
     */
    void setIndex(int index);

    /**
     * Implementations create their layout manager here and register callbacks on the behavior, so
     * release() is needed afterwards to unregister them.
     */
    void attachBehavior(DashboardBehavior<? extends View> behavior);

    /**
     * SportDashboard and AutoDashboard keep the current model when the new one is equal, and
     * re-apply the theme only when the style changes.
     */
    void setModel(SportDisplay model);

    /**
     * SportDashboard puts an item of the given type at the position (its adapter's replaceItem);
     * the other implementations ignore it. Not named onScrolled, which RecyclerView calls after
     * each layout.
     */
    void replaceItem(int position, int type);
}
