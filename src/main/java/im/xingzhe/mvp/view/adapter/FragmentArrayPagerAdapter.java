/*
 * Pager adapter that serves a fixed array of fragments and titles each page with a string resource
 * read through the given Context. setData must run before the pager asks for its count, because
 * the count comes from titleIds, which stays null until then. fragments needs at least as many
 * entries as titleIds.
 */
package im.xingzhe.mvp.view.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class FragmentArrayPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private Fragment[] fragments;
    private int[] iconIds;
    private int[] titleIds;
    private int[] extraIds;

    public FragmentArrayPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    public void setData(Fragment[] fragments, int[] iconIds, int[] titleIds, int[] extraIds){
        this.fragments = fragments;
        this.iconIds = iconIds;
        this.titleIds = titleIds;
        this.extraIds = extraIds;
    }


    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return titleIds.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(titleIds[position]);
    }
}
