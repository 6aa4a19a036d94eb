/*
 * Hosts three tabs of LushuListFragment in a view pager: downloaded routes, routes the user
 * created, and favorites. Each page gets a copy of this fragment's arguments with fragment_type
 * set to 1, 4 or 2, so the list fragment knows which set to show. Each time the view is created,
 * an analytics event is also recorded.
 */
package im.xingzhe.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.adapter.TabsPagerAdapter;

public class MyLushuFragment extends Fragment{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lushu_my, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MobclickAgent.onEventValue(getContext(), "v20_lushu_mine", null, 1);

        final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_lushu_nav);
        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager_lushu_nav_container);
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        final TabsPagerAdapter adapter = new TabsPagerAdapter(getContext(), getChildFragmentManager());

        // Copying gives each tab its own fragment_type and leaves this fragment's arguments
        // unchanged.
        Bundle downloadedArgs = new Bundle(getArguments());
        downloadedArgs.putInt("fragment_type", 1);
        adapter.addPage(getString(R.string.str_lushu_downloaded), LushuListFragment.class, downloadedArgs);

        Bundle creatdArgs = new Bundle(getArguments());
        creatdArgs.putInt("fragment_type", 4);
        adapter.addPage(getString(R.string.str_lushu_created_by_myself), LushuListFragment.class, creatdArgs);

        Bundle favoriteArgs = new Bundle(getArguments());
        favoriteArgs.putInt("fragment_type", 2);
        adapter.addPage(getString(R.string.str_lushu_favorite), LushuListFragment.class, favoriteArgs);

        viewPager.setAdapter(adapter);
        // Binding the tabs is posted to run after this setup ends, by which time the pager already
        // has its adapter.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
    }
}
