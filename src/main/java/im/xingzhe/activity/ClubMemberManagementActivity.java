/*
 * Turns the member list screen into a management screen with its own layout, title and sort menu.
 * The search bar is a button that opens a separate member search screen. Sorting defaults to order
 * 4, each sort option maps to its own order code, and fragment arguments are flagged as coming
 * from member management.
 */
package im.xingzhe.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.util.ClubNavigator;
import im.xingzhe.view.NewSearchView;

public class ClubMemberManagementActivity extends MemberListActivity {

    @InjectView(R.id.search_view)
    NewSearchView searchView;
    @InjectView(R.id.ct_search_btn)
    ViewGroup searchViewBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_management;
    }

    @Override
    protected void applySortOrder(int initOrderBy, Bundle savedInstanceState) {
        super.applySortOrder(initOrderBy, savedInstanceState);
        setTitle(R.string.club_member_list_title_member_management);
        initSearch();
    }

    private void initSearch() {
        searchView.setHint(getString(R.string.club_member_list_search_hint));
        // The search view itself is disabled, so taps go to the surrounding container, which opens
        // the search screen.
        searchView.setEnabled(false);
        searchViewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMemberSearch();
            }
        });
    }

    protected void openMemberSearch() {
        // clubId and level are inherited fields. The two flags are passed as false and true.
        ClubNavigator.openMemberSearch(this, clubId, false, true, level);
    }

    @Override
    protected int getDefaultOrderBy() {
        return 4;
    }

    @Override
    protected int getSortMenuLayoutId() {
        return R.layout.layout_del_member_sort_menu;
    }

    @Override
    protected void onSortOptionClick(View view) {
        // Each option maps to an order code, e.g. join time gives 15 and last active time gives
        // 18.
        switch (view.getId()) {
            case R.id.rb_sort_total_hots:
                showSortFragment(6);
                break;
            case R.id.rb_sort_join_time:
                showSortFragment(15);
                break;
            case R.id.rb_sort_month_hots:
                showSortFragment(2);
                break;
            case R.id.rb_sort_last_active_time:
                showSortFragment(18);
                break;
            default:
                // Any other option falls back to 4, the same as getDefaultOrderBy.
                showSortFragment(4);
        }
    }

    @Override
    protected Bundle createFragmentArgs(int rankType) {
        // Adds the flag to the bundle built by the parent, so every argument the parent sets is
        // kept.
        Bundle bundle = super.createFragmentArgs(rankType);
        bundle.putBoolean("extra_from_member_management", true);
        return bundle;
    }
}
