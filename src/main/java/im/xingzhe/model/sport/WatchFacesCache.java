/*
 * Keeps process-wide static state for watch faces: a SparseArray mapping an int type to a list of
 * SportDisplay, a lazily created sport context, an unlock counter and a per-position credit table.
 * cacheWatchFaces installs the map, and the other map methods depend on it having run first. Some
 * of them check for the map and throw IllegalStateException, while cacheType, listAll,
 * getThemeTypes and reverseNightMode use the map directly. clearWatchFaces resets the map, counter
 * and credits, and release does the same and also drops the sport context.
 */
package im.xingzhe.model.sport;

import android.util.SparseArray;

import im.xingzhe.mvp.view.sportdata.SportDisplay;
import im.xingzhe.view.theme.DashboardStyle;
import im.xingzhe.view.theme.ThemeManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * watch faces cache
 */

public class WatchFacesCache {

    /**
     * Credits that getCredits returns whenever no credit table is cached or the cached table is
     * empty.
     */
    public static final int DEFAULT_LOCK_DASHBOARD_CREDITS = 100;

    private static SportContextImpl sportContext;
    private static SparseArray<List<SportDisplay>> watchFacesMap;
    /**
     * Starts at 1 and goes back to 1 on clearWatchFaces or release; otherwise only unlockOnce and
     * cachePositionCredits change it.
     */
    private static int unlockCount = 1;
    private static int[] positionCredits;

    /**
     * Created on the first call and reused until release sets it back to null, after which the
     * next call builds a new instance.
     */
    public static ISportContext getSportContext() {
        if (sportContext == null) {
            sportContext = new SportContextImpl();
        }
        return sportContext;
    }

    public static boolean isCachedWatchFaces() {
        return watchFacesMap != null;
    }

    /**
     * Stores the given array itself, not a copy, and returns true only when it was installed,
     * either because nothing was cached yet or because compare found a difference. Equal content
     * leaves the old array in place and returns false.
     */
    public static boolean cacheWatchFaces(SparseArray<List<SportDisplay>> watchFaces) {
        if (WatchFacesCache.watchFacesMap == null
                || !compare(WatchFacesCache.watchFacesMap, watchFaces)) {
            WatchFacesCache.watchFacesMap = watchFaces;
            return true;
        }
        return false;
    }

    /**
     * Equal means the same size and, for each key of src whose list is non-null, an equal list
     * under that key in dst. A key missing from dst yields null, so equals fails: src {3: [a]}
     * against dst {4: [a]} returns false. A null list in src is skipped without looking at dst.
     */
    private static boolean compare(SparseArray<List<SportDisplay>> src, SparseArray<List<SportDisplay>> dst) {
        if (src.size() != dst.size()) {
            return false;
        }
        for (int i = 0, T = src.size(); i < T; i++) {
            int key = src.keyAt(i);
            List<SportDisplay> srcItem = src.get(key);
            List<SportDisplay> dstItem = dst.get(key);
            if (srcItem != null
                    && !srcItem.equals(dstItem)) {
                return false;
            }
        }
        return true;
    }

    public static void cacheType(int type, List<SportDisplay> data) {
        // The list is copied so later changes to the caller's list do not reach the cache; the map
        // must already exist.
        List<SportDisplay> copy = new ArrayList<>(data);
        watchFacesMap.put(type, copy);
    }

    public static void cacheNewOne(int type, SportDisplay watchFace) {
        if (watchFacesMap == null) {
            throw new IllegalStateException("watch face map not set up !");
        }
        List<SportDisplay> displayList = watchFacesMap.get(type);
        if (displayList == null) {
            throw new IllegalArgumentException("can not find cached watch face data for type=" + type);
        }
        // Appends to the cached list in place, so it also changes the list object that was handed
        // to cacheWatchFaces.
        displayList.add(watchFace);
    }

    public static List<SportDisplay> getWatchFace(int type) {
        if (watchFacesMap == null) {
            throw new IllegalStateException("watch face map not set up !");
        }
        // Callers get a fresh list, so edits to it do not touch the cache; the type must already
        // be cached for the copy to succeed.
        List<SportDisplay> raw = watchFacesMap.get(type);
        return new ArrayList<>(raw);
    }

    public static SparseArray<List<SportDisplay>> listAll() {
        // The copy is shallow: a new array holds the same keys, but each value is the list object
        // the cache holds, so edits to a list show in both.
        SparseArray<List<SportDisplay>> copy = new SparseArray<>(watchFacesMap.size());
        for (int i = 0; i < watchFacesMap.size(); i ++) {
            int key = watchFacesMap.keyAt(i);
            copy.put(key, watchFacesMap.get(key));
        }
        return copy;
    }

    public static int cachedSize(int type) {
        if (watchFacesMap == null) {
            throw new IllegalStateException("watch face map not set up !");
        }
        List<SportDisplay> displayList = watchFacesMap.get(type);
        return displayList == null ? 0 : displayList.size();
    }

    public static List<Integer> getThemeTypes() {
        // Collects each distinct SportDisplay.getType() across all cached lists in first-seen
        // order, walking keys in ascending order; lists {1: [t5, t7], 2: [t5, t9]} give [5, 7, 9].
        LinkedList<Integer> themeTypes = new LinkedList<>();
        for (int i = 0; i < watchFacesMap.size(); i ++) {
            int key = watchFacesMap.keyAt(i);
            List<SportDisplay> displayList = watchFacesMap.get(key);
            // add type
            for (SportDisplay display: displayList) {
                Integer type = display.getType();
                if (!themeTypes.contains(type)) {
                    themeTypes.add(type);
                }
            }
        }
        return themeTypes;
    }

    public static void reverseNightMode(boolean isNightMode) {
        // The ThemeManager is released before the loop. Each display's model is then replaced by
        // getOrCreateTheme, using the old model's theme id and the requested night mode.
        ThemeManager.release();
        for (int i = 0; i < watchFacesMap.size(); i ++) {
            int key = watchFacesMap.keyAt(i);
            List<SportDisplay> displayList = watchFacesMap.get(key);
            for (SportDisplay display: displayList) {
                DashboardStyle old = display.getModel();
                display.setModel(ThemeManager.getInstance().getOrCreateTheme(
                        old.getThemeId(), isNightMode, true
                ));
            }
        }
    }

    public static int getUnlockCount() {
        return unlockCount;
    }

    /**
     * Increments first and returns the new value, so the first call after a reset returns 2.
     */
    public static int unlockOnce() {
        unlockCount += 1;
        return unlockCount;
    }

    /**
     * Overwrites the counter and keeps the array by reference, so later writes to the caller's
     * array change the credits returned.
     */
    public static void cachePositionCredits(int unlockCount, int[] positionCredits) {
        WatchFacesCache.unlockCount = unlockCount;
        WatchFacesCache.positionCredits = positionCredits;
    }

    /**
     * Positions past the end reuse the last entry: with credits {10,20,30}, pos 5 gives 30. An
     * empty table (the shop lists no positions) supplies no entry, so the default applies. A
     * negative pos throws ArrayIndexOutOfBoundsException.
     */
    public static int getCredits(int pos) {
        if (positionCredits == null || positionCredits.length == 0) {
            return DEFAULT_LOCK_DASHBOARD_CREDITS;
        } else {
            if (pos >= positionCredits.length) {
                pos = positionCredits.length - 1;
            }
            return positionCredits[pos];
        }
    }

    /**
     * Unlike release, this keeps the sport context.
     */
    public static void clearWatchFaces() {
        watchFacesMap = null;
        unlockCount = 1;
        positionCredits = null;
    }

    public static void release() {
        sportContext = null;
        watchFacesMap = null;
        unlockCount = 1;
        positionCredits = null;
    }
}
