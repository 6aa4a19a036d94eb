/*
 * Club member list with pull-to-refresh and load-more. onAttach copies the club id, ordering,
 * level and main-team flag from the arguments. onViewCreated builds a MemberPresenter from those
 * values and from the createFilter hook, starts an automatic refresh, and picks an adapter from
 * the presenter's role. The presenter then drives the list through the ClubMemberView callbacks,
 * while LoadMoreHelper calls back into onUpdate. Subclasses adjust behaviour through createFilter,
 * createAdapter and onCreateContent.
 */
package im.xingzhe.mvp.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.adapter.ClubMemberAdapter;
import im.xingzhe.adapter.ClubMemberAdapter2;
import im.xingzhe.adapter.ClubMemberAdapter3;
import im.xingzhe.adapter.ClubMemberHeaderAdapter;
import im.xingzhe.adapter.HeaderFooterAdapter2;
import im.xingzhe.model.json.club.MemberV4;
import im.xingzhe.mvp.presetner.MemberPresenter;
import im.xingzhe.mvp.presetner.compare.ClubMemberContract;
import im.xingzhe.util.UserImageHelper;
import im.xingzhe.util.club.MemberPredicate;
import im.xingzhe.util.ui.LoadMoreHelper;
import im.xingzhe.util.ui.UpdateCallback;
import im.xingzhe.view.BikeHeader;
import im.xingzhe.view.DividerItemDecoration2;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

/**
 * 俱乐部成员列表页
 */

public class ClubMemberListFragment extends BaseViewFragment implements ClubMemberContract.ClubMemberView, UpdateCallback {

    protected PtrFrameLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected MemberPresenter presenter;
    protected RecyclerView.Adapter adapter;

    /**
     * -1 when the arguments omit club_id.
     */
    protected long clubId;
    protected int orderBy;
    protected int level;
    protected boolean isMainTeam;

    private LoadMoreHelper loader;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Defaults when a key is missing: orderBy 0, clubId -1, level 2, isMainTeam true. With no
        // arguments at all the fields keep Java defaults instead: clubId 0, level 0, isMainTeam
        // false.
        final Bundle args = getArguments();
        if (args != null) {
            this.orderBy = args.getInt("extra_order_by", 0);
            this.clubId = args.getLong("club_id", -1);
            this.level = args.getInt("extra_level", 2);
            this.isMainTeam = args.getBoolean("extra_is_main_team", true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_member_list_new, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        getArguments();

        // Must run after onAttach, since it uses the argument values; createFilter is the subclass
        // hook applied here.
        presenter = new MemberPresenter(this, orderBy, clubId, isMainTeam, createFilter());
        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);

        final BikeHeader header = new BikeHeader(view.getContext());
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setHeaderView(header);
        // A manual pull calls loadMembers with 0.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.loadMembers(0);
            }
        });
        // Posted, so the automatic refresh starts once the current UI message has finished.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration2(getContext(), 1));
        // May be null for roles createAdapter does not map, which leaves the list without an
        // adapter.
        adapter = createAdapter(presenter);
        recyclerView.setAdapter(adapter);
        // The helper receives this fragment as its UpdateCallback, so its trigger ends up in
        // onUpdate.
        loader = new LoadMoreHelper(this);
        loader.attachTo(recyclerView);
        // Hook for subclasses, called after the list, adapter and loader are all in place.
        onCreateContent(savedInstanceState);
    }

    @Override
    public void showMemberInfo(MemberV4 member) {
        // Opens the profile of the member's user id.
        UserImageHelper.getInstance().openUserProfile(getContext(), member.getUserId());
    }

    @Override
    public void showKickDialog(MemberV4 member) {
    }

    @Override
    public void notifyMembersChanged() {
        // Reads the adapter from the RecyclerView, not the field. When it is wrapped in
        // HeaderFooterAdapter2, only the wrapped adapter is notified.
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            if (adapter instanceof HeaderFooterAdapter2) {
                ((HeaderFooterAdapter2) adapter).getWrappedAdapter().notifyDataSetChanged();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void hideLoading() {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        });
    }

    @Override
    public void showLoading() {
        refreshLayout.refreshComplete();
    }

    @Override
    public void showError() {
        // Reports a failed page to the load-more helper.
        loader.onLoadFailed();
    }

    @Override
    public void onUpdate() {
        // The load-more callback requests admins from the presenter.
        presenter.loadAdmins();
    }

    /**
     * Role mapping: 0 gives ClubMemberAdapter2; 1, 3, 5, 7, 9 and 11 give ClubMemberAdapter3; 2,
     * 4, 6, 8, 10, 12, 18 and 19 give ClubMemberAdapter3 with false; 15 gives the header adapter;
     * 16 gives ClubMemberAdapter. Each of these is wrapped in HeaderFooterAdapter2. Any other
     * role, such as 13, returns null. Example: role 7 yields HeaderFooterAdapter2 around
     * ClubMemberAdapter3(presenter).
     */
    protected RecyclerView.Adapter createAdapter(MemberPresenter presenter) {
        RecyclerView.Adapter adapter = null;
        switch (presenter.getRole()){
            case 0:
                adapter = new HeaderFooterAdapter2(new ClubMemberAdapter2(presenter));
                break;
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
            case 11:
                adapter = new HeaderFooterAdapter2(new ClubMemberAdapter3(presenter));
                break;
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
            case 12:
            case 18:
            case 19:
                adapter = new HeaderFooterAdapter2(new ClubMemberAdapter3(presenter, false));
                break;
            case 15:
                adapter = new HeaderFooterAdapter2(new ClubMemberHeaderAdapter(presenter));
                break;
            case 16:
                adapter = new HeaderFooterAdapter2(new ClubMemberAdapter(presenter));
                break;
            default:
                return null;
        }

        return adapter;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (presenter != null) {
            // Releases the presenter on detach; it is null if the view was never created.
            presenter.release();
        }
    }

    protected MemberPredicate createFilter() {
        // Default is no filter, so the presenter receives null.
        return null;
    }

    protected void onCreateContent(Bundle savedInstanceState) {
    }
}
