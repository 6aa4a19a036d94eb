package im.xingzhe.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import im.xingzhe.R;
import im.xingzhe.adapter.TabsPagerAdapter;
import im.xingzhe.mvp.view.fragment.ClubEditManagerFragment;

/**
 * The captain's screen for the club's managers: one page lists the managers, each with a remove
 * button, the other the ordinary members, each with an add button (ClubManageMemberAdapter).
 */
public class ClubEditManagerActivity extends MemberListActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_club_edit_manager;
    }

    @Override
    protected void applySortOrder(int initOrderBy, Bundle savedInstanceState) {
        setTitle(R.string.club_member_list_group_tag_vice_captain);
        TabsPagerAdapter pages = new TabsPagerAdapter(this, getSupportFragmentManager());
        pages.addPage(getString(R.string.club_member_list_group_tag_vice_captain), ClubEditManagerFragment.class, pageArgs(initOrderBy, false));
        pages.addPage(getString(R.string.club_member_list_group_tag_member), ClubEditManagerFragment.class, pageArgs(initOrderBy, true));
        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(pages);
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(pager);
    }

    private Bundle pageArgs(int orderBy, boolean addMode) {
        Bundle args = createFragmentArgs(orderBy);
        args.putBoolean(ClubEditManagerFragment.EXTRA_ADD_MODE, addMode);
        return args;
    }

    /** The pages are not sorted, so the sort menu is not offered. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
