/*
 * Lays out dashboard item views in rows of total weight 6 and moves them as a DashboardBehavior
 * slides. onLayoutChildren first measures the rows, so that rows holding a full-height item can
 * share the leftover height. It then places each row, keeps it as a Row of weak view references,
 * and saves every view's rect as its original rect. Behaviour callbacks turn a slide offset into a
 * factor: animateToFactor morphs the first three items between a three-column strip and their
 * original rects, and shiftRows slides the middle rows. While pendingScroll is set, relayout is
 * skipped so the moved positions survive.
 */
package im.xingzhe.mvp.view.sport.dashboards;

import android.graphics.Rect;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.App;
import im.xingzhe.lib.widget.util.DensityUtil;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.ui.ActivityLaunchUtil;
import im.xingzhe.util.ui.DashboardBehavior;
import im.xingzhe.view.sport.AbsSportItemView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Registers itself as a StateCallback of the behaviour in its constructor; release unregisters it.
 */
class DashboardLayoutManager extends RecyclerView.LayoutManager implements DashboardBehavior.StateCallback {

    /** 折叠状态下item中心点向上的偏移 */
    private int edgeSpacing;
    /** 全高行的行高 */
    private int rowSpacing = 0;

    /** 可滚动标志 */
    private boolean scrollEnabled = true;

    /** 行数 */
    private int rowCount;

    /** 存放所有行信息 */
    private LinkedList<Row> rows;

    /** 折叠状态下从peek高度中减去的偏移 */
    private int dragOffset = -1;

    /** 滚动等待标志 */
    private boolean pendingScroll;
    /** 列表视图 */
    private RecyclerView recyclerView;
    /** resize 监听者 */
    private DashboardBehavior behavior;

    /**
     * A null behaviour throws IllegalArgumentException. edgeSpacing is fixed at 12dp here, while
     * dragOffset stays -1 until ensureOffset first needs it.
     */
    DashboardLayoutManager(RecyclerView recyclerView, DashboardBehavior<?> behavior) {

        if (behavior == null) {
            throw new IllegalArgumentException("DashboardBehavior cannot be null");
        }

        this.recyclerView = recyclerView;
        this.behavior = behavior;
        this.behavior.addCallback(this);
        edgeSpacing = DensityUtil.dp2px(App.getInstance(), 12.0F);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        // A relayout during a slide would detach every view and put it back at its original rect,
        // undoing what animateToFactor and shiftRows set. onStateChanged clears the flag once the
        // behaviour reaches state 3, 4 or 5.
        if (pendingScroll) return; // block all relayout while pending scroll 
        // Pre-layout passes are ignored, so only the real layout pass places views.
        if (state.isPreLayout()) return;

        // All views go to scrap first; both passes below fetch them again from the recycler by
        // position.
        detachAndScrapAttachedViews(recycler);

        // 获取item数量
        int itemCount = state.getItemCount();
        // 行内横向累积weight
        int accumulatedWeight = 0;
        // 中间变量，暂时存储一行中所有的ItemView
        ArrayList<AbsSportItemView> rowList = new ArrayList<>(itemCount);

        // 当前行是否包含全高View
        boolean hasRowContainFullHeight = false;
        
        // A 计算阶段，统计全高行的数量、普通行的总高度和行数
        int fullHeight = 0, normalHeight = 0, height = 0;
        // Pass A only counts and measures, closing a row when the summed weight reaches 6. With
        // weights 2,2,2,4,3, the first three items form one row. Then 4 is kept and 3 lifts the
        // sum to 7, so that row closes holding only the weight-4 item and the weight-3 item joins
        // no row. Items after the last closed row form no row.
        for (int i = 0; i < itemCount; i++){
            View realView = recycler.getViewForPosition(i);
            if (realView instanceof AbsSportItemView) {

                AbsSportItemView item = (AbsSportItemView) realView;
                if (item.isFullHeight()) {
                    hasRowContainFullHeight = true;
                } else {
                    // Full-height items skip this, because layoutRow gives them rowSpacing as
                    // their height.
                    item.applyItemHeight(); // use preset height factor
                }

                /*
                 * 如果水平方向已经装不下了，则该item会被忽略，需要换一行
				 */
                accumulatedWeight += item.getLayoutWeight();
                if (accumulatedWeight <= 6) {
                    rowList.add(item);
                }

                // 积累满一行，即将换行
                // 测量出所有View中最大高度的View，即一行的高度
                if (accumulatedWeight >= 6){
                    int maxHeight = measureMaxHeight(rowList);
                    // A row holding any full-height item only counts toward fullHeight. Any other
                    // row adds its tallest measured item to normalHeight.
                    if (hasRowContainFullHeight) {
                        fullHeight++;
                        hasRowContainFullHeight = false; // reset for next row
                    } else {
                        normalHeight += maxHeight;
                    }
                    height++;

                    // 清空分行容器
                    rowList.clear();
                    accumulatedWeight = 0;
                }
            } else {
                // Every item view must be an AbsSportItemView; any other view aborts the layout.
                throw new IllegalArgumentException("Dashboard data item view type[" + realView.getClass()
                        + "] is illegal, must be instance of AbsSportItem");
            }
        }

        // 如果有全高行，剩余高度由全高行平分
        rowSpacing = fullHeight > 0 ?
                Math.round(1f * (getHeight() - getPaddingTop() - getPaddingBottom() - normalHeight) / fullHeight) : 0;
        // rowCount, the number of closed rows, is what shiftRows divides by. Before this,
        // rowSpacing gives each full-height row an equal share of the height the normal rows
        // leave: height 1000, no padding, normal rows totalling 400 and two full-height rows give
        // 300 each.
        rowCount = height;

        int offsetY = getPaddingTop();

        // B 布局阶段，将每行的ItemView摆在RecyclerView合适的位置
        rowList.clear();
        // 计算每行可用宽度
        int rowWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        accumulatedWeight = 0;

        // rows is rebuilt on every layout; getViewAt, applyState and shiftRows all read it.
        rows = new LinkedList<>();
        // 为每行的ItemView计算坐标和宽高大小
        for (int i = 0; i < itemCount; i ++) {
            // The cast needs no check because pass A already rejected every other view type.
            AbsSportItemView item = (AbsSportItemView) recycler.getViewForPosition(i);

            /*
             * 如果水平方向已经装不下了，则该item会被忽略，需要换一行
             */
            accumulatedWeight += item.getLayoutWeight();
            if (accumulatedWeight <= 6) {
                rowList.add(item);
            }

            if (accumulatedWeight >= 6){
                // offsetY advances by the row height: the tallest item, or rowSpacing for a
                // full-height row.
                int la = layoutRow(rowWidth, offsetY, rowList);
                // Each Row keeps its laid-out height and top, so shiftRows can move it relative to
                // that spot.
                rows.add(new Row(la, offsetY, rowList));
                offsetY += la;

                // 清空分行容器
                rowList.clear();
                accumulatedWeight = 0;
            }
        }

        // Reapplies the behaviour's current state, so a relayout while it sits in state 5, 4 or 6
        // does not leave the items at their full-layout rects.
        applyState(behavior.getState());
    }

    /**
     * 计算ItemView列表中最大高度
     * @param list ItemView列表
     * @return 最大高度
     */
    private int measureMaxHeight(List<AbsSportItemView> list) {

        // Measures each item against the whole parent, with no space used; an empty list gives 0.
        int maxHeight = 0;
        for (int i=0;i<list.size();i++) {
            AbsSportItemView item = list.get(i);
            measureChild(item, 0, 0);
            int height = item.getMeasuredHeight();
            if (maxHeight < height) {
                maxHeight = height;
            }
        }
        return maxHeight;
    }

    /**
     * 布局一行并返回行高
     * @param rowWidth 行宽
     * @param offsetY 所在行Y轴偏移值
     * @param rowList 要放置的ItemView列表
     * @return 行高
     */
    private int layoutRow(int rowWidth, int offsetY, List<AbsSportItemView> rowList){

        // 起始坐标
        float offsetX = getPaddingLeft();
        // result tracks the tallest normal item; if the row holds any full-height item, rowSpacing
        // is returned instead.
        int result = 0;
        boolean fullRow = false;

        for (int item = 0; item < rowList.size(); item++) {
            AbsSportItemView view = rowList.get(item);
            addView(view);

            int left, top, right, bottom;
            // Each item gets weight/6 of the row width: rowWidth 600 with weights 2 and 4 gives
            // 200 and 400. offsetX stays a float and only left and right are rounded, so rounding
            // does not build up along the row.
            float addWidth = rowWidth * 1f * view.getLayoutWeight() / 
                    6.0F; // 要占用的宽度
            // calculate view size
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();

            if (view.isFullHeight()) { // full height layout
                left = Math.round(offsetX);
                right = Math.round(offsetX + addWidth);
                fullRow = true; // 高度就等于行高
                bottom = offsetY + rowSpacing;
                // A full-height item is forced to rowSpacing in height and to its share of the
                // width.
                layoutParams.height = rowSpacing;
                layoutParams.width = right - left;

                // Params are only set outside a layout pass, because setLayoutParams requests
                // another layout.
                if (!ActivityLaunchUtil.isViewInLayout(view)) { // not in layout, need setup
                    view.setLayoutParams(layoutParams);
                }
                measureChildWithMargins(view, left, offsetY);
            } else { // normal height layout
                left = Math.round(offsetX);
                right = Math.round(offsetX + addWidth);
                layoutParams.width = right - left;

                if (!ActivityLaunchUtil.isViewInLayout(view)) { // not in layout, need setup
                    view.setLayoutParams(layoutParams);
                }

                measureChildWithMargins(view, left, offsetY);
                result = Math.max(result, view.getMeasuredHeight());
                bottom = offsetY + view.getMeasuredHeight();
            }

            layoutDecoratedWithMargins(view, left, offsetY, right, bottom);
            // This rect is the factor-1 target that layoutItem later interpolates toward.
            view.setupOriginalRect(left, offsetY, right, bottom); // save original rect

            offsetX = offsetX + addWidth;
            if(offsetX > rowWidth) offsetX = rowWidth;
        }
        return fullRow ? rowSpacing : result;
    }

    /**
     * 按state设置view位置，主要用做布局未完成时的快速恢复布局
     * @param state 当前状态
     */
    private void applyState(int state) {
        // Nothing can be placed until a layout has built rows.
        if (rows == null || rows.isEmpty()) return;

        // Shifts the middle rows at factor 1 now, and again from a posted Runnable that runs after
        // the current layout pass has returned.
        if (state == 5) {
            shiftRows(1.0f);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    shiftRows(1.0f);
                }
            });
        } else if (state == 4 || behavior.getState() == 6) {
            if (rows == null || rows.isEmpty()) return;
            ensureOffset();
            // The strip height is the behaviour's peek height less dragOffset, which is 20dp once
            // ensureOffset has run.
            int sliderOffset = this.behavior.getPeekHeight() - dragOffset;
            int sliderRange = getWidth() - getPaddingLeft() - getPaddingRight();
            AbsSportItemView heart = getViewAt(0);
            layoutItem(heart, 0.0f, sliderRange, sliderOffset, 0, false);

            AbsSportItemView cadence = getViewAt(1);
            layoutItem(cadence, 0.0f, sliderRange, sliderOffset, 1, false);

            AbsSportItemView speed = getViewAt(2);
            layoutItem(speed, 0.0f, sliderRange, sliderOffset, 2, false);
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        // With scrolling on, the slide offset is used as the factor and pendingScroll ends up
        // true. With it off the views stay where they are, but relayout is blocked all the same.
        if (scrollEnabled) {
            animateToFactor(slideOffset, true);
        } else {
            this.pendingScroll = true;
        }
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {

        // With scrolling off the views did not follow the slide, so they jump to the settled
        // state's factor: 4 to 0, 5 to 1, 3 to 2.
        if(!scrollEnabled) {
            if(newState == 4) {
                animateToFactor(0f, false);
            } else if(newState == 5) {
                animateToFactor(1f, false);
            } else if(newState == 3) {
                animateToFactor(2f, false);
            }
        }

        // Only these three states lift the relayout block.
        if(newState == 4
                || newState == 5
                || newState == 3) {
            this.pendingScroll = false;
        }
    }

    /**
     * 按factor改变前三个view的位置和大小，factor不小于1时再平移各行
     * @param factor 因子量
     * @param straight 完成后设置的滚动等待标志
     */
    private void animateToFactor(float factor, boolean straight) {

        // Factors in [0, 1.2], or exactly 2, drive the first three items. Any other factor clears
        // pendingScroll and goes straight to the row shift below, so 1.5, for one, still shifts
        // rows.
        if ((factor >= 0f && factor <= 1.2f) || factor == 1 || factor == 2) {
            // 超过1的按1计算
            float clampedFactor = factor > 1f ? 1f : factor;

            if (rows == null || rows.isEmpty()) return;
            ensureOffset();
            int sliderOffset = this.behavior.getPeekHeight() - dragOffset;
            int sliderRange = getWidth() - getPaddingLeft() - getPaddingRight();
            AbsSportItemView heart = getViewAt(0);
            // The three items start at staggered points: speed moves over factor 1/3 to 2/3,
            // cadence over 1/2 to 5/6, heart over 2/3 to 1. At factor 0.6, heart is 3·0.6−2 =
            // −0.2, clamped to 0, cadence is 0.3 and speed 0.8.
            float heartFactor = clampedFactor * 3 - 2;
            if          (heartFactor < 0f)  { heartFactor = 0f;
            } else if   (heartFactor > 1f)  { heartFactor = 1f; }
            layoutItem(heart, heartFactor, sliderRange, sliderOffset, 0, true);

            AbsSportItemView cadence = getViewAt(1);
            float cadenceFactor = clampedFactor * 3 - 1.5f;
            if          (cadenceFactor < 0f)  { cadenceFactor = 0f;
            } else if   (cadenceFactor > 1f)  { cadenceFactor = 1f; }
            layoutItem(cadence, cadenceFactor, sliderRange, sliderOffset, 1, true);

            AbsSportItemView speed = getViewAt(2);
            float speedFactor = clampedFactor * 3 - 1f;
            if          (speedFactor < 0f)  { speedFactor = 0f;
            } else if   (speedFactor > 1f)  { speedFactor = 1f; }
            layoutItem(speed, speedFactor, sliderRange, sliderOffset, 2, true);

            // pendingScroll takes the value of straight: true during a live slide, false when
            // jumping to a settled state.
            this.pendingScroll = straight;
        } else {
            // 越界的factor，忽略
            pendingScroll = false;
        }

        // From factor 1 up the middle rows shift as well; at factor 2 the shift is 0, so rows are
        // back at their laid-out tops.
        if (factor >= 1f) {
            if (rows == null || rows.isEmpty()) return;
            shiftRows(factor);
        }
    }

    /***
     * 垂直平移中间各行
     * @param factor
     */
    private void shiftRows(@FloatRange(from = 1.0) float factor) {

        // Does nothing once release has cleared the behaviour.
        if (this.behavior == null) return;
        // Needs at least two completed rows, because the spacing divides by rowCount - 1.
        if (rowCount < 2) return;
        int sliderRange = behavior.getSlideRange();

        // 每行的基本位移量
        int spacing = (sliderRange - rows.get(rows.size() - 1).height)
                / (rowCount - 1);

        // Only rows other than the first and last move, each to its laid-out top minus
        // i·spacing·(2−factor). Slide range 900, a last row of height 200 and 5 rows give spacing
        // (900−200)/4 = 175 in integer division. At factor 1, rows 1 to 3 then rise by 175, 350
        // and 525.
        for (int i = 1; i < (rowCount - 1); i++) {
            float shift = i * spacing * (2f - factor);
            Row row = rows.get(i);
            int top = row.top;
            for (WeakReference<AbsSportItemView> itemRef : row.views) {
                AbsSportItemView itemView = itemRef.get();
                if (itemView == null) continue;
                // The offset is taken from the stored row top, not from where the view is now, so
                // repeating a factor lands in the same place.
                float total = top - itemView.getTop() - shift;
                // After the move, the view's rect is saved as its new original rect, so later
                // layoutItem calls interpolate toward the shifted spot.
                ViewCompat.offsetTopAndBottom(itemView, Math.round(total));

                // save original rect
                itemView.setupOriginalRect(
                        itemView.getLeft(), itemView.getTop(),
                        itemView.getRight(), itemView.getBottom());
            }
        }
    }

    private void ensureOffset() {
        if(dragOffset < 0) {
            // dragOffset is resolved once, on first use, and then kept.
            dragOffset = DensityUtil2.dp2px(20.0F);
        }
    }

    /**
     * Moves an item between its compact slot (factor 0) and its saved original rect (factor 1),
     * interpolating both its centre and its size linearly.
     */
    private void layoutItem(AbsSportItemView item, float factor, float sliderRange, float sliderOffset,
                            int itemIndex, final boolean layoutParameters) {

        Rect original = item.getOriginalRect();
        float columnWidth = (sliderRange / 3.0F);

        // calculate target point
        float originalPointX = (original.left + original.right) / 2;
        // The compact slot is column itemIndex of three equal columns across sliderRange, centred
        // sliderOffset/2 − edgeSpacing below the top padding. With sliderRange 900, item 1 centres
        // at paddingLeft + 450 and is 300 wide and sliderOffset tall.
        float lastPointX = getPaddingLeft() + itemIndex * columnWidth + columnWidth / 2;
        float pointX = (originalPointX - lastPointX) * factor + lastPointX;

        float originalPointY = (original.top + original.bottom) / 2;
        float lastPointY = getPaddingTop() + sliderOffset / 2 - edgeSpacing;
        float pointY = (originalPointY - lastPointY) * factor + lastPointY;

        // calculate layout parameters
        float originalWidth = original.width();
        float originalHeight = original.height();
        int width = Math.round((originalWidth - columnWidth) * factor + columnWidth);
        int height = Math.round((originalHeight - sliderOffset) * factor + sliderOffset);
        ViewGroup.LayoutParams p = item.getLayoutParams();
        p.width = width;
        p.height = height;

        // Params are written only on the animated path and only outside a layout pass, since
        // setLayoutParams would request yet another layout.
        if (layoutParameters) {
            // check in current layout process, avoid re-enter
            if (!ActivityLaunchUtil.isViewInLayout(item)) {
                item.setLayoutParams(p);
            }
        }
        item.setAnimateFactor(factor);

        int left = Math.round(pointX - width / 2);
        int right = Math.round(pointX + width / 2);
        int top = Math.round(pointY - height / 2);
        int bottom = Math.round(pointY + height / 2);

        // The item is measured with the new size, then placed at bounds centred on pointX and
        // pointY.
        measureChildWithMargins(item, left, top);
        layoutDecoratedWithMargins(item, left, top, right, bottom);
    }

    void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    /**
     * 找到对应位置的ItemView
     * @param index 位置索引
     * @return ItemView
     */
    private AbsSportItemView getViewAt(int index) {
        // Counts through the rows in order, so index 4 with row sizes 3 and 2 gives the second
        // view of the second row. Returns null past the last row or when the weak reference has
        // been cleared.
        if (rows == null || rows.isEmpty()) return null;
        int count = 0;
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if ((row.size() + count) > index) {
                return row.views.get(index - count).get();
            }
            count += row.size();
        }
        return null;
    }

    /**
     * Views are held through WeakReference, so a Row never keeps a view alive and each reader must
     * allow for null.
     */
    private class Row {

        private int height;
        private int top;
        private ArrayList<WeakReference<AbsSportItemView>> views;

        private Row(int height, int top, List<AbsSportItemView> viewList) {

            this.height = height;
            this.top = top;
            views = new ArrayList<>(viewList.size());
            for(AbsSportItemView item : viewList) {
                views.add(new WeakReference<>(item));
            }
        }

        private int size() {
            return views == null ? 0 : views.size();
        }
    }

    /**
     * Stops this manager receiving behaviour callbacks and drops its behaviour, view and row
     * references.
     */
    public void release() {
        if(behavior != null) behavior.removeCallback(this);
        this.recyclerView = null;
        this.behavior = null;
        if(rows != null) rows.clear();
    }
}
