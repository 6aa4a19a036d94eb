/*
 * Shows a dashboard's items in a RecyclerView through a SportItemAdapter, with
 * DashboardLayoutManager placing them. attachBehavior must run before enableScroll, disableScroll
 * or release, because those use the layout manager and behaviour it sets without a null check.
 * Both this view and its layout manager register as callbacks of the same behaviour. This view
 * only turns behaviour states into the adapter's animate factor (state 4 to 0, 5 to 1, 3 to 2),
 * while the layout manager moves the views. Many Dashboard methods do nothing here.
 */
package im.xingzhe.mvp.view.sport.dashboards;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.mvp.view.sport.SportItemAdapter;
import im.xingzhe.mvp.view.sportdata.SportDisplay;
import im.xingzhe.util.ui.DashboardBehavior;
import im.xingzhe.view.sport.DeviceClickListener;
import im.xingzhe.view.theme.DashboardStyle;

public class AutoDashboard extends RecyclerView implements Dashboard,
        DashboardBehavior.StateCallback {
    
    private DashboardLayoutManager layoutManager;
    private SportItemAdapter adapter;

    private SportDisplay model;
    private DashboardBehavior behavior;
    
    public AutoDashboard(Context context, SportDisplay model) {
        super(context);
        this.model = model;
        // The adapter is built once, from the items and style the model holds at construction
        // time.
        adapter = new SportItemAdapter(model.getItems(), model.getModel());
    }

    @Override
    public void attachBehavior(DashboardBehavior<? extends View> behavior) {
        this.behavior = behavior;
        // The layout manager adds itself as a behaviour callback, so each state change reaches
        // both it and this view.
        layoutManager = new DashboardLayoutManager(this, behavior);
        behavior.addCallback(this);
        // With no item animator, adapter changes redraw in place and do not run change animations
        // over the positions the layout manager sets.
        setItemAnimator(null);
        setLayoutManager(layoutManager);
        setAdapter(adapter);
        
        // The adapter is given the factor for the state the behaviour is already in, since no
        // state change may arrive before the first slide. Any other state leaves the adapter's
        // factor unchanged.
        int state = behavior.getState();
        if (state == 4) {
            adapter.setAnimateFactor(0);
        } else if (state == 5) {
            adapter.setAnimateFactor(1f);
        } else if (state == 3) {
            adapter.setAnimateFactor(2f);
        }
    }

    @Override
    public void setTheme(DashboardStyle theme) {}

    @Override
    public void enableScroll() {
        layoutManager.setScrollEnabled(true);
    }

    @Override
    public void disableScroll() {
        layoutManager.setScrollEnabled(false);
    }

    @Override
    public void release() {
        // Unregisters this view first, then lets the layout manager unregister and drop its
        // references, then detaches the adapter's items.
        behavior.removeCallback(this);
        layoutManager.release();
        adapter.detachAll();
    }

    @Override
    public void updatePoint(DisplayPoint point) {
        adapter.updatePoint(point);
    }

    @Override
    public void clearPoint() {
        // A null point tells the adapter to clear the values it shows.
        adapter.updatePoint(null);
    }

    @Override
    public boolean isAvailable() {
        return model != null && model.isSpecial();
    }

    @Override
    public int getDashboardType() {
        // Falls back to type 1 when there is no model or no style.
        return model == null || model.getModel() == null ? 
                1 : model.getModel().getType();
    }

    @Override
    public void startAnimation() {

    }

    @Override
    public void saveState() {

    }

    @Override
    public void setDeviceClickListener(DeviceClickListener l) {

    }

    @Override
    public void finishUpdate() {

    }

    @Override
    public void refreshItem() {
        // Only adapter position 1 is rebound.
        adapter.notifyItemChanged(1);
    }

    @Override
    public void reset() {
        adapter.updateBleState();
    }

    @Override
    public void setIndex(int index) {
        // nothing to do
    }

    @Override
    public void setModel(SportDisplay model) {
        // Nothing happens for an equal model. Otherwise only the stored model is swapped; the
        // adapter keeps the items it was built with.
        if (!this.model.equals(model)) {
            if (!this.model.getModel().equals(model.getModel())) {
                setTheme(model.getModel()); // 切换了皮肤，主题就需要更新了
            }
            this.model = model;
        }
    }

    @Override
    public void replaceItem(int position, int type) {
    }

    @Override
    public void setItemClickListener(ItemClickListener l) {

    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // Uses the same state-to-factor mapping as attachBehavior, so later states keep the
        // adapter in step.
        if (newState == 4) {
            adapter.setAnimateFactor(0);
        } else if (newState == 5) {
            adapter.setAnimateFactor(1f);
        } else if (newState == 3) {
            adapter.setAnimateFactor(2f);
        }
    }
}
