/*
 * Pairs a category title string resource with its sport items; the varargs array is stored and
 * returned by getItems as the same array.
 */
package im.xingzhe.mvp.view.sport;

import android.support.annotation.StringRes;

/**
 * 运动分类
 */
public class SportCategory {

    @StringRes
    int titleRes;
    SportItem[] items;

    public SportCategory(@StringRes int titleRes, SportItem... items) {
        this.titleRes = titleRes;
        this.items = items;
    }


    public int getTitleRes() {
        return titleRes;
    }

    public SportItem[] getItems() {
        return items;
    }
}
