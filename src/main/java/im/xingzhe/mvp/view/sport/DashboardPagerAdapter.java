/*
 * Feeds a ViewPager with dashboard pages, one PageEntry per SportDisplay face, each pairing the
 * face with a lazily built Dashboard view and a dirty flag. getOrCreatePage builds views from
 * faces through DashboardFactory. A dirty entry makes getItemPosition report POSITION_NONE so the
 * pager drops it, and destroyItem then clears the view so the next pass rebuilds it. An edit
 * session runs snapshot, then replaceFace with commit, then commit and/or restore; restore writes
 * back changed saved faces and calls notifyDataSetChanged. With fewer than two faces, a
 * placeholder face with index 1 is appended.
 */
package im.xingzhe.mvp.view.sport;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.mvp.view.sport.dashboards.Dashboard;
import im.xingzhe.mvp.view.sport.dashboards.DashboardFactory;
import im.xingzhe.mvp.view.sport.dashboards.ItemClickListener;
import im.xingzhe.mvp.view.sportdata.SportDisplay;
import im.xingzhe.mvp.view.sportdata.SportDisplayState;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.ui.DashboardBehavior;
import im.xingzhe.view.sport.DeviceClickListener;
import im.xingzhe.view.theme.DashboardStyle;
import im.xingzhe.view.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager Adapter
 * 管理运动数据表盘
 */
 class DashboardPagerAdapter extends PagerAdapter {

    private static final String TAG = "DashboardPagerAdapter";

    private ItemClickListener itemClickListener;
    private Context context;
    private DeviceClickListener deviceClickListener;
    /**
     * Pages in pager order; setFaces replaces the whole list, while restore and replaceFace may
     * append to it.
     */
    private List<PageEntry> pages;
    /**
     * Faces copied by snapshot and edited through replaceFace with commit set; null before the
     * first snapshot and after commit or restore.
     */
    private List<SportDisplay> savedFaces;
    /**
     * True from snapshot until restore; new views start animating while set, and a second snapshot
     * is ignored.
     */
    private boolean restoring = false;
    /**
     * When true, getCount reports only faces whose index is 0 instead of every page.
     */
    private boolean fixedCount = false;
    /**
     * Count of faces with index 0; getCount treats a negative value as a cue to recount first.
     */
    private int visibleCount = -1;
    /**
     * Position whose dashboard has scrolling enabled; only switchPage moves it.
     */
    private int currentIndex = 0;
    private DashboardBehavior<? extends View> behavior;

    /**
     * Filler face with index 1, kept so setFaces can reuse it; replaceFace clears it once a real
     * face takes its place and at least two pages remain.
     */
    private SportDisplay placeholder;

    DashboardPagerAdapter(Context context,
                          DashboardBehavior<? extends View> behavior,
                          List<SportDisplay> models,
                          boolean forceNight,
                          DeviceClickListener deviceClickListener) {
        this.context = context;
        this.behavior = behavior;

        this.deviceClickListener = deviceClickListener;

        // With zero or one model, a theme-1 placeholder is appended to the caller's own list, so
        // one face yields two pages.
        if (models.size() < 2) {
            SportDisplayState state = new SportDisplayState(ThemeManager.getInstance().getTheme(1, forceNight));
            state.setIndex(1);
            placeholder = state;
            models.add(placeholder);
        }

        pages = new ArrayList<>(models.size() + 1);
        // Every model becomes a page.
        for (int i = 0; i < models.size(); i++) {
            SportDisplay model = models.get(i);
            pages.add(new PageEntry(model));
        }
        // Counts the visible faces before the pager first calls getCount.
        recountVisible();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        BikeLogger.logInfo(TAG, "instantiateItem: " + position);
        // Reuses the entry's view unless it is missing, or dirty and already detached from any
        // parent.
        Dashboard item = getOrCreatePage(position);
        item.attachBehavior(behavior);
        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView((View) item, params);
        // The key handed to the pager is the PageEntry, not the view; isViewFromObject and
        // destroyItem both depend on this.
        return pages.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        BikeLogger.logDebug(TAG, "destroyItem: " + position);
        PageEntry entry = (PageEntry) object;
        if (entry.view != null) {
            entry.view.release();
            container.removeView((View) entry.view);
            // Consuming the flag here and nulling the view makes getOrCreatePage build a fresh
            // Dashboard for the new face; a clean entry keeps its released view for reuse.
            if (entry.consumeDirty(true)) {
                // 清空后, 下次遍历会创建新的View
                entry.view = null;
            }
        }
    }

    /**
     * Peeks at dirty without clearing it, so a dirty entry keeps reporting POSITION_NONE until
     * destroyItem consumes the flag.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        /*
         * 设置ViewPager脏数据
         */
        return ((PageEntry) object).consumeDirty(false) ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override
    public int getCount() {
        if (visibleCount < 0) {
            recountVisible();
        }
        // Example: faces with indexes 0, 0, 1 give 2 with fixedCount on and 3 with it off.
        return fixedCount ? visibleCount : pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == ((PageEntry) object).view;
    }

    /**
     * The placeholder has index 1, so it is never counted as visible.
     */
    private void recountVisible() {
        visibleCount = 0;
        for (PageEntry entry: pages) {
            if (entry.face.getIndex() == 0) {
                visibleCount++;
            }
        }
    }

    /**
     * Builds the current page if needed, enables its scrolling, and shows the point on it.
     */
    void start(DisplayPoint point) {
        Dashboard dashboard = getOrCreatePage(currentIndex);
        dashboard.enableScroll();
        dashboard.updatePoint(point);
    }

    void start() {
        Dashboard dashboard = getOrCreatePage(currentIndex);
        dashboard.enableScroll();
    }

    /**
     * Releases every built view but leaves it in the pager; unbuilt pages are skipped.
     */
    void pause() {
        if (pages == null) return;
        for (PageEntry entry: pages) {
            if (entry.view == null) continue;
            entry.view.release();
        }
    }

    /**
     * Clears the shown point on each built view.
     */
    void resume() {
        if (pages == null || pages.isEmpty()) return;
        for (PageEntry entry: pages) {
            if (entry.view == null) continue;
            entry.view.clearPoint();
        }
    }

    /**
     * Last visible position; for example, three index-0 faces give 2, and none gives -1.
     */
    int getLastIndex() {
        return visibleCount - 1;
    }

    /**
     * 进入恢复模式, 执行清空动画
     */
    void snapshot() {
        if (restoring) {
            return;
        }
        restoring = true;
        // The copy holds the same face references; only replaceFace with commit set changes its
        // slots.
        savedFaces = new ArrayList<>(pages.size());
        for (int i = 0; i < pages.size(); i++) {
            savedFaces.add(pages.get(i).face);
        }
        for (PageEntry entry: pages) {
            if (entry.view == null) continue;
            entry.view.startAnimation();
            // During editing only special faces receive the click listener; restore later clears
            // it on every built view.
            if (entry.face.isSpecial()) {
                entry.view.setItemClickListener(itemClickListener);
            }
        }
    }

    /**
     * 应用事务
     */
    void commit() {
        // Needs a prior snapshot, since savedFaces is read. Each page whose face isReady takes the
        // saved face at the same position and is marked dirty; a saved list shorter than the page
        // list throws IllegalStateException. Every built view then saves its state.
        for (int i = 0; i < pages.size(); i++) {
            PageEntry entry = pages.get(i);
            if (entry.face.isReady()) {
                if (i < savedFaces.size()) {
                    entry.face = savedFaces.get(i);
                } else {
                    throw new IllegalStateException("Watch Face not found for position index=" + i);
                }
                entry.dirty = true;
            }
            if (entry.view != null) entry.view.saveState();
        }
        // With savedFaces gone, a following restore only ends the animations and notifies.
        savedFaces = null;
    }

    /**
     * 推出恢复模式, 恢复新模式
     */
    void restore() {
        // Only runs after snapshot has started a session.
        if (!restoring) return;

        restoring = false;

        if (savedFaces != null) {
            // Saved faces beyond the page count become new dirty entries. A saved face that
            // differs by equals replaces the current face and marks it dirty. An equal face leaves
            // the entry and its view untouched.
            for (int i = 0; i < savedFaces.size(); i++) {
                PageEntry entry = i < pages.size() ? pages.get(i) : null;
                SportDisplay face = savedFaces.get(i);
                if (entry == null) {
                    // 新增页面
                    entry = new PageEntry(face);
                    // 需要创建view
                    entry.dirty = true;
                    pages.add(entry);
                } else if (!face.equals(entry.face)) {
                    entry.face = face;
                    entry.dirty = true;
                }
            }
            savedFaces = null;
        }

        // Ends the edit state on each built view and removes the listener set during snapshot.
        for (PageEntry entry: pages) {
            if (entry.view == null) continue;
            entry.view.setItemClickListener(null);
            entry.view.finishUpdate();
        }
        notifyDataSetChanged();
    }

    /**
     * Collects the faces to keep, skipping the index-1 placeholder. A face that isReady is swapped
     * for its saved counterpart, as in commit, so savedFaces must be set whenever such a face
     * exists.
     */
    List<SportDisplay> getFaces() {
        List<SportDisplay> faces = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            SportDisplay face = pages.get(i).face;
            if (face.getIndex() == 1) {
                continue;
            }
            if (face.isReady()) {
                if (i < savedFaces.size()) {
                    face = savedFaces.get(i);
                } else {
                    throw new IllegalStateException("Watch Face not found for position index=" + i);
                }
            }
            faces.add(face);
        }
        return faces;
    }

    void setFaces(List<SportDisplay> faces, boolean forceNight) {
        if (faces.size() < 2) {
            // Reuses the existing placeholder and only reloads its theme when its night mode
            // differs from forceNight.
            if (placeholder == null) {
                SportDisplayState state = new SportDisplayState(ThemeManager.getInstance().getTheme(1, forceNight));
                state.setIndex(1);
                placeholder = state;
            } else {
                if (placeholder.getModel().isNightMode() != forceNight) {
                    placeholder.setModel(ThemeManager.getInstance().getTheme(1, forceNight));
                }
            }
            faces.add(placeholder);
        }
        // old pages dirty
        for (PageEntry entry: pages) {
            // Marking the outgoing entries dirty makes getItemPosition drop them after the notify,
            // and destroyItem then discards their views.
            entry.dirty = true;
        }
        // apply new pages (without view)
        pages = new ArrayList<>(faces.size() + 1);
        for (SportDisplay face: faces) {
            PageEntry entry = new PageEntry(face);
            pages.add(entry);
        }
        recountVisible();
        notifyDataSetChanged();
    }

    void replaceFace(int index, SportDisplay newFace) {
        replaceFace(index, newFace, false);
    }

    /**
     * An index outside getCount changes no page, yet with commit set it can still overwrite a
     * savedFaces slot.
     */
    void replaceFace(int index, SportDisplay newFace, boolean commit) {
        if (newFace == null) return;
        if (index < 0 || index >= getCount()) {
            // invalid index
        } else {
            PageEntry entry = pages.get(index);
            SportDisplay oldFace = entry.face;
            if (entry.view != null) {
                // 同种类型, 通知更新
                if (newFace.getIndex() == entry.face.getIndex()
                        && newFace.getType() == entry.face.getType()) {
                    entry.view.setModel(newFace);
                } else {
                    // 脏数据
                    entry.dirty = true;
                }
            }
            entry.face = newFace;
            // Replacing the placeholder with fewer than two pages appends a new placeholder entry
            // to keep two pages; otherwise the field is cleared so setFaces creates a fresh one.
            if (oldFace.getIndex() == 1) {
                // may need to reset placeholder
                if (pages.size() < 2) {
                    pages.add(new PageEntry(placeholder));
                } else {
                    placeholder = null;
                }
            }
            recountVisible();
            notifyDataSetChanged();
        }

        if (commit && index >= 0 && savedFaces!= null && index < savedFaces.size()) {
            savedFaces.set(index, newFace);
        }
    }

    /**
     * 设置可视页面
     */
    void setPageRange(int position, int pageSize, int viewSize) {
        // Positions outside getCount are ignored; with fixedCount on, this limit is the visible
        // count.
        if (position < 0 || position >= getCount()) return;
        Dashboard item = getOrCreatePage(position);
        item.replaceItem(pageSize, viewSize);
    }

    /**
     * 是否显示确定的item数量
     */
    void setFixedCount(boolean fixedCount) {
        if (this.fixedCount != fixedCount) {
            this.fixedCount = fixedCount;
            // Turning the mode on marks every face whose index is not 0 dirty so the pager drops
            // those pages; turning it off only notifies.
            if (fixedCount) {
                for (PageEntry entry: pages) {
                    if (entry.face.getIndex() != 0) {
                        entry.dirty = true;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    void setItemClickListener(ItemClickListener l) {
        this.itemClickListener = l;
        for (PageEntry entry: pages) {
            // Only built and available views are updated here; views built later receive the
            // listener in getOrCreatePage.
            if (entry.view == null || !entry.view.isAvailable()) continue;
            entry.view.setItemClickListener(l);
        }
    }

    void updateAll(DisplayPoint item) {
        updatePoint(-1, item);
    }

    /**
     * @param index {@code <0} update all pages
     */
    void updatePoint(int index, DisplayPoint item) {
        if (pages == null || pages.isEmpty()) return;
        // Any index outside the page list, negative or too large, updates every built view
        // instead.
        if (index >= 0 && index < pages.size()) {
            PageEntry entry = pages.get(index);
            if (entry.view != null) {
                entry.view.updatePoint(item);
            }
        } else {
            for (PageEntry entry: pages) {
                if (entry.view == null) continue;
                entry.view.updatePoint(item);
            }
        }
    }

    /**
     * @param index {@code <0} reset all pages
     */
    void resetPage(int index) {
        if (pages == null || pages.isEmpty()) return;
        // As in updatePoint, an out-of-range index resets all built views.
        if (index >= 0 && index < pages.size()) {
            PageEntry entry = pages.get(index);
            if (entry.view != null) {
                entry.view.reset();
            }
        } else {
            for (PageEntry entry: pages) {
                if (entry.view == null) continue;
                entry.view.reset();
            }
        }
    }

    /**
     * @param index   {@code <0} refresh all pages
     */
    void pausePage(int index) {
        if (pages == null || pages.isEmpty()) return;
        // Despite the name, this calls refreshItem on one page or, for an out-of-range index, on
        // all built pages.
        if (index >= 0 && index < pages.size()) {
            PageEntry entry = pages.get(index);
            if (entry.view != null) {
                entry.view.refreshItem();
            }
        } else {
            for (PageEntry entry: pages) {
                if (entry.view == null) continue;
                entry.view.refreshItem();
            }
        }
    }

    @Nullable
    SportDisplay getFace(int index) {
        if (pages != null
                && index >= 0
                && index < pages.size()) {
            return pages.get(index).face;
        }
        return null;
    }

    @Nullable
    DashboardStyle getPageDashboard(int index) {
        if (pages != null
                && index >= 0
                && index < pages.size()) {
            return pages.get(index).face.getModel();
        }
        return null;
    }

    public int getPageType(int index) {
        if (pages != null
                && index >= 0
                && index < pages.size()) {
            return pages.get(index).face.getType();
        }
        // Out-of-range indexes report type 1.
        return 1;
    }

    /**
     * 创建Dashboard
     */
    @NonNull
    private Dashboard getOrCreatePage(int position) {
        PageEntry entry = pages.get(position);
        // A dirty view still attached to the container is reused until destroyItem removes it;
        // only a detached one is rebuilt.
        if (entry.view == null || (entry.dirty && ((View) entry.view).getParent() == null)) {
            Dashboard dashboard = DashboardFactory.create(context, entry.face);
            dashboard.setIndex(position);
            dashboard.setItemClickListener(itemClickListener);
            dashboard.setDeviceClickListener(deviceClickListener);
            // Views built during an edit session join the running animation.
            if (restoring) {
                dashboard.startAnimation();
            }
            dashboard.setModel(entry.face);
            entry.view = dashboard;
        }
        return entry.view;
    }

    void switchPage(int newPosition) {
        // Moves scrolling from the old page to the new one; either page may still be unbuilt, and
        // then it is skipped.
        PageEntry last = pages.get(currentIndex);
        if (last.view != null) {
            last.view.disableScroll();
        }
        PageEntry current = pages.get(newPosition);
        if (current.view != null) {
            current.view.enableScroll();
        }
        currentIndex = newPosition;
    }

    /**
     * Links a face to its optional view and a dirty flag that tells the pager to rebuild that
     * page.
     */
    private class PageEntry {
        private Dashboard view;
        private boolean dirty = false;
        private SportDisplay face;

        private PageEntry(SportDisplay model) {
            this.face = model;
        }

        /**
         * Reports the dirty flag and clears it only when consume is true.
         */
        private boolean consumeDirty(boolean consume) {
            if (dirty) {
                if (consume) dirty = false;
                return true;
            } else {
                return false;
            }
        }
    }
}
