/*
 * Shows a two-page tabbed member list. Both pages use the same fragment class, chosen by the
 * management flag in the arguments. The pages differ only in the extra_is_main_team value added to
 * their copy of the arguments. The arguments must be non-null, since setupViewPager reads them
 * without a check.
 */
package im.xingzhe.mvp.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.adapter.TabsPagerAdapter;

public class MultiPanelMemberListFragment extends BaseViewFragment {

    public static final String KEY_FROM_MEMBER_MANAGEMENT = "extra_from_member_management";

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_member_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        setupViewPager();
    }

    private void setupViewPager() {
        Bundle arguments = getArguments();
        boolean fromMemberManagement = arguments.getBoolean(KEY_FROM_MEMBER_MANAGEMENT);
        arguments.getInt("extra_order_by", 0);

        // Each page gets its own copy of all incoming arguments, so setting extra_is_main_team on
        // one copy does not affect the other.
        Bundle primaryBundle = new Bundle(arguments);
        Bundle nonPrimaryBundle = new Bundle(arguments);

        Class fragCls1;
        Class fragCls2;
        // Both branches give the primary page true and the other page false; only the page class
        // depends on the flag.
        if (fromMemberManagement) {
            fragCls1 = ClubMemberManagementFragment.class;
            fragCls2 = ClubMemberManagementFragment.class;

            primaryBundle.putBoolean("extra_is_main_team", true);
            nonPrimaryBundle.putBoolean("extra_is_main_team", false);
        } else {
            fragCls1 = ClubMemberListFragment.class;
            fragCls2 = ClubMemberListFragment.class;

            primaryBundle.putBoolean("extra_is_main_team", true);
            nonPrimaryBundle.putBoolean("extra_is_main_team", false);
        }

        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.club_common_blue));

        Context context = getContext();
        // The child fragment manager nests the page fragments inside this fragment and ties them
        // to its lifecycle.
        TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(getContext(), getChildFragmentManager());
        pagerAdapter.addPage(context.getString(R.string.club_member_list_title_primary_members), fragCls1, primaryBundle);
        pagerAdapter.addPage(context.getString(R.string.club_member_list_title_non_primary_members), fragCls2, nonPrimaryBundle);
        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter so the tabs are built from the titles the adapter registered, in
        // page order.
        tabLayout.setupWithViewPager(viewPager);
    }
}
