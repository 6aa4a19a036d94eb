/*
 * Shows a dashboard's items in a RecyclerView through a DigitalItemAdapter, with
 * DashboardLayoutManager placing and animating them. attachBehavior wires the layout manager, the
 * behaviour callback and the adapter; the scroll toggles check for a missing layout manager.
 * Editing follows a fixed order. startAnimation adds a RecyclerViewHelper drag helper for special
 * models and rebinds all items. saveState copies the adapter's items into the model. finishUpdate
 * pushes the model's items back and frees the helper. Clicks reported by the helper go to the
 * ItemClickListener with the model, position, item and view.
 */
package im.xingzhe.mvp.view.sport.dashboards;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.model.sport.ISportItem;
import im.xingzhe.mvp.view.sport.DigitalItemAdapter;
import im.xingzhe.mvp.view.sportdata.SportDisplay;
import im.xingzhe.util.RecyclerViewHelper;
import im.xingzhe.util.ui.DashboardBehavior;
import im.xingzhe.view.sport.DeviceClickListener;
import im.xingzhe.view.theme.DashboardStyle;

import java.util.Arrays;

class SportDashboard extends RecyclerView implements Dashboard,
        RecyclerViewHelper.DragListener, DashboardBehavior.StateCallback {

    /** 模型 */
    private SportDisplay model;
    /** 适配器 */
    private DigitalItemAdapter adapter;

    /** 拖拽辅助 */
    private RecyclerViewHelper animator;

    /** Behavior */
    private DashboardBehavior behavior;

    /** layout manager */
    private DashboardLayoutManager layoutManager;

    /**每一项点击事件*/
    private ItemClickListener itemClickListener;


    public SportDashboard(Context context, SportDisplay viewModel) {
        super(context);
        this.model = viewModel;
        // 创建适配器
        adapter = new DigitalItemAdapter(model.getItems(),
                model.getModel(), model.isSpecial());
    }

    @Override
    public void attachBehavior(DashboardBehavior<? extends View> behavior) {
        // 创建布局管理器
        this.behavior = behavior;
        layoutManager = new DashboardLayoutManager(this, behavior);
        // Scrolling starts enabled so the views follow the behaviour's slides from the start.
        layoutManager.setScrollEnabled(true);
        // This view's own onSlide and onStateChanged do nothing; the layout manager does the
        // moving.
        behavior.addCallback(this);

        setItemAnimator(null);
        setLayoutManager(layoutManager);
        setAdapter(adapter);
    }

    @Override
    public void setTheme(DashboardStyle theme) {
        // The theme is handed to the adapter through setItemListener.
        adapter.setItemListener(theme);
    }

    @Override
    public void enableScroll() {
        if (layoutManager != null) {
            layoutManager.setScrollEnabled(true);
        }
    }

    @Override
    public void disableScroll() {
        if (layoutManager != null) {
            layoutManager.setScrollEnabled(false);
        }
    }

    @Override
    public void release() {
        // unbind behavior callback
        if(behavior != null) {
            behavior.removeCallback(this);
            // Fields are nulled after release, so a second call skips these steps.
            behavior = null; // release ref
        }

        // release layout manager
        if(layoutManager != null) {
            layoutManager.release();
            layoutManager = null;
        }

        // release model in views
        adapter.detachAll();
    }

    @Override
    public void updatePoint(DisplayPoint point) {
        adapter.updatePoint(point);
    }

    @Override
    public void clearPoint() {
        adapter.updatePoint((DisplayPoint) null);
    }

    @Override
    public boolean isAvailable() {
        return model != null && model.isSpecial();
    }

    @Override
    public int getDashboardType() {
        return model == null || model.getModel() == null ? 
                1 : model.getModel().getType();
    }

    @Override
    public void startAnimation() {
        if (isAvailable()){
            // The drag helper is only created for special models, and its clicks come back through
            // onItemClick.
            animator = new RecyclerViewHelper(this, null);
            animator.setDragListener(this);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * store cache model
     */
    @Override
    public void saveState() {
        // Stores the adapter's items, which may have been reordered by dragging, into the model.
        model.setItems(adapter.getItems());
    }

    @Override
    public void setDeviceClickListener(DeviceClickListener l) {
        adapter.setDeviceClickListener(l);
    }

    @Override
    public void finishUpdate() {
        // The model's items replace the adapter's, so finishUpdate should follow saveState if
        // edits are to be kept.
        adapter.setItems(model.getItems()); // set items for adapter
        adapter.notifyDataSetChanged(); // notify data change

        // release drag helper
        if (animator != null) {
            animator.release();
            animator = null;
        }
    }

    @Override
    public void setIndex(int index) {
        // nothing to do
    }

    @Override
    public void setModel(SportDisplay model) {
        if(!this.model.equals(model)) {
            // Arrays.equals compares the items element by element, so the adapter only gets new
            // items when their contents differ.
            if(!Arrays.equals(model.getItems(), this.model.getItems())) {
                adapter.setItems(model.getItems());
            }

            // A changed style reaches the adapter through setTheme.
            if (!this.model.getModel().equals(model.getModel())) {
                setTheme(model.getModel()); // 切换了皮肤，主题就需要更新了
            }

            this.model = model;
        }
    }

    @Override
    public void replaceItem(int position, int type) {
        // The adapter puts an item of the given type at the position.
        adapter.replaceItem(position, type);
    }

    @Override
    public void refreshItem() {
        adapter.notifyItemChanged(1);
    }

    @Override
    public void reset() {
        adapter.updateBleState();
    }

    @Override
    public void setItemClickListener(ItemClickListener l) {
        this.itemClickListener = l;
    }

    /**
     * implements for RecyclerViewHelper.DragListener
     */
    @Override
    public void onItemClick(RecyclerView.ViewHolder vh) {
        // The position is the holder's current adapter position, used both to look up the item and
        // to report the click.
        int position = vh.getAdapterPosition();
        ISportItem item = adapter.getItem(position);
        if(itemClickListener != null) {
            itemClickListener.onItemClick(model, position, item, vh.itemView);
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {

    }
}
