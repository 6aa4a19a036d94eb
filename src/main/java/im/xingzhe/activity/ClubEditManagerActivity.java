package im.xingzhe.activity;

import android.support.v4.app.Fragment;

import im.xingzhe.mvp.view.fragment.ClubMemberManagementFragment;

/**
 * The club's members in management mode, where a manager edits who belongs to the club.
 */
public class ClubEditManagerActivity extends MemberListActivity {

    @Override
    protected Fragment createSortFragment(int orderBy) {
        return new ClubMemberManagementFragment();
    }
}
