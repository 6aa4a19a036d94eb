/*
 * Feeds a FragmentPagerAdapter from a list of PageInfo entries, each holding a page's title,
 * fragment class and arguments. getItem returns a page's stored fragment if one is set. Otherwise
 * it creates a new fragment from the class and arguments. Unregistering a data observer clears
 * every stored fragment reference.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单的用于 ViewPager 的 Adapter
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    /**
     * Null until the first addPage call; getCount treats null as empty.
     */
    private List<PageInfo> pages;

    public TabsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    public void addPage(PageInfo pageInfo) {
        if (null == pages) {
            pages = new ArrayList<>();
        }

        pages.add(pageInfo);
    }

    public void addPage(String title, Class<?> clazz, Bundle args) {
        addPage(new PageInfo(title, clazz, args));
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        // A missing list, or a position at or beyond its size, gives a null fragment.
        if (null != pages && pages.size() > position) {

            PageInfo pageInfo = pages.get(position);

            // A fragment already stored on the page is returned as it is. Otherwise a new instance
            // is created on each call.
            if (null != pageInfo.fragment) {
                fragment = pageInfo.fragment;

            } else {
                fragment = Fragment.instantiate(context, pageInfo.clazz.getName(), pageInfo.args);
            }
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null != pages ? pages.get(position).title : null;
    }

    @Override
    public int getCount() {
        return null != pages? pages.size() : 0;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);

        if (null != pages) {
            for (PageInfo pageInfo : pages) {
                // With the stored fragments dropped, later getItem calls build new instances from
                // the class and arguments.
                pageInfo.fragment = null;
            }
        }
    }

    public static class PageInfo {

        /**
         * Package-visible and not set by the constructor; getItem reuses it whenever it is
         * non-null.
         */
        Fragment fragment;
        String title;
        Class<?> clazz;
        Bundle args;

        public PageInfo(String title, Class<?> clazz, Bundle args) {
            this.title = title;
            this.clazz = clazz;
            this.args = args;
        }
    }
}
