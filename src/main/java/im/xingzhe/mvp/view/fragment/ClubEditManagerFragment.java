/*
 * Manages one page of a club's member list, built on ClubMemberListFragment and switched by the
 * add-mode argument. In add mode it uses no member filter and an adapter in add mode. Otherwise it
 * filters with LevelMemberFilter at level 1. After either callback, every other
 * ClubEditManagerFragment in the same fragment manager is told to hide loading.
 */
package im.xingzhe.mvp.view.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import im.xingzhe.adapter.ClubManageMemberAdapter;
import im.xingzhe.model.json.club.MemberV4;
import im.xingzhe.mvp.presetner.ClubMemberPresenter;
import im.xingzhe.mvp.presetner.MemberPresenter;
import im.xingzhe.mvp.presetner.compare.ClubMemberContract;
import im.xingzhe.util.club.LevelMemberFilter;
import im.xingzhe.util.club.MemberPredicate;

/**
 * One page of ClubEditManagerActivity. In add mode it lists the ordinary members (the presenter
 * drops the captain and the managers) with an add button; otherwise the managers with a remove
 * button. A change reloads the other page.
 */
public class ClubEditManagerFragment extends ClubMemberListFragment implements ClubMemberContract.ClubMemberPresenter {

    public static final String EXTRA_ADD_MODE = "extra_add_mode";

    private boolean addMode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read in onAttach, so the mode is known before the filter and adapter are created;
        // missing arguments mean the removal page.
        addMode = getArguments() != null && getArguments().getBoolean(EXTRA_ADD_MODE);
    }

    @Override
    protected MemberPredicate createFilter() {
        return addMode ? null : new LevelMemberFilter(1);
    }

    @Override
    protected RecyclerView.Adapter createAdapter(MemberPresenter memberPresenter) {
        // The presenter built here replaces the inherited presenter field, and the parameter
        // passed in is not used.
        ClubMemberPresenter managers = new ClubMemberPresenter(this, orderBy, clubId, createFilter());
        presenter = managers;
        return new ClubManageMemberAdapter(managers, addMode);
    }

    @Override
    public boolean isAdmin() {
        // Admin rights are reported only for the add-mode page.
        return addMode;
    }

    @Override
    public void approveMember(MemberV4 member) {
        reloadOtherPage();
    }

    @Override
    public void kickMember(MemberV4 memberV4) {
        reloadOtherPage();
    }

    private void reloadOtherPage() {
        // Also reaches fragments of other screens that share this fragment manager; only
        // ClubEditManagerFragment pages other than this one are touched.
        for (Fragment page : getFragmentManager().getFragments()) {
            if (page instanceof ClubEditManagerFragment && page != this) {
                ((ClubEditManagerFragment) page).hideLoading();
            }
        }
    }
}
