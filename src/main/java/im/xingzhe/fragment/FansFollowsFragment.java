/*
 * Shows a paged list of users for one user id, 20 per page, loaded by a FriendListPresenter that
 * reports back through the FollowUserView callbacks. newInstance turns a relation into a list
 * type, which selects what the presenter loads. Pull-to-refresh resets page to 0 and loads, while
 * the adapter's Refreshable callback loads the next page. showUsers replaces the rows when page is
 * 0 and appends otherwise. Follow buttons go to presenter.showUser, and showUserAction adjusts the
 * signed-in user's follow count when the list belongs to that user.
 */
package im.xingzhe.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.adapter.FriendListAdapter;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.model.database.User;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.mvp.presetner.FriendListPresenter;
import im.xingzhe.mvp.presetner.compare.UserPagePresenter;
import im.xingzhe.mvp.view.compare.FollowUserView;
import im.xingzhe.util.UserImageHelper;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.List;

public class FansFollowsFragment extends BaseFragment implements FollowUserView {

    @InjectView(R.id.list_view)
    ListView listView;
    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;

    private FriendListAdapter adapter;
    private UserPagePresenter presenter;
    /**
     * Zero-based next page; reset to 0 by pull-to-refresh and advanced in showUsers only after a
     * full page.
     */
    private int page = 0;
    private long userId;
    /**
     * Page length; a reply shorter than this ends paging.
     */
    private final int pageSize = 20;

    /**
     * Relation 2 maps to list type 0 and any other relation maps to 1.
     */
    public static Fragment newInstance(int relation, long userId) {
        Bundle args = new Bundle();
        if (relation == 2) {
            args.putInt("type", 0);
        } else {
            args.putInt("type", 1);
        }
        args.putLong("user_id", userId);
        FansFollowsFragment fragment = new FansFollowsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends_layout, container, false);
        ButterKnife.inject(this, view);
        // Without arguments the presenter gets type 0 and userId stays 0.
        int cases = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            cases = bundle.getInt("type");
            userId = bundle.getLong("user_id");
        }
        presenter = new FriendListPresenter(this, cases);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here the click position indexes the adapter directly.
                ServerUser user = adapter.getItem(position);
                UserImageHelper.getInstance().openUserProfileByUser(getActivity(), user);
            }
        });
        //setup adapter
        adapter = new FriendListAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setListener(new Refreshable() {
            @Override
            public void refresh() {
                // Loads the current page, which showUsers has already advanced after the last full
                // page, so this fetches the next one.
                presenter.loadUserPage(userId, page, pageSize);
            }
        });
        adapter.setListener(new FriendListAdapter.FollowListener() {
            @Override
            public void onFollow(ServerUser user) {
                // Relations -1 and 0 pass true to showUser; showUserAction treats the same two
                // values as a follow.
                if (user.getRelation() == -1
                        || user.getRelation() == 0) {
                    presenter.showUser(user, true);
                } else {
                    presenter.showUser(user, false);
                }
            }
        });
        //setup refresh
        BikeHeader header = new BikeHeader(getActivity());
        refreshView.setHeaderView(header);
        refreshView.addPtrUIHandler(header);
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh starts over at page 0, which makes showUsers replace the list.
                page = 0;
                presenter.loadUserPage(userId, page, pageSize);
            }
        });
        // Starts the first load 300 ms after the view is created by triggering onRefreshBegin.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.autoRefresh();
            }
        }, 300);
    }

    @Override
    public void showUsers(List<ServerUser> users) {
        // Example: page 0 with 20 users replaces the list, page becomes 1 and more loading stays
        // on; page 1 then returning 5 users appends them, keeps page at 1 and turns paging off.
        adapter.reloadItems(users, page == 0);
        if (users.size() < pageSize) {
            adapter.setEditable(false);
        } else {
            page ++;
            adapter.setEditable(true);
        }
        adapter.resetLoaded();
    }

    @Override
    public void onStopView() {
        showLoadingDialog();
    }

    @Override
    public void onPauseView() {
        dismissDialog();
    }

    @Override
    public void hideLoading() {
        refreshView.refreshComplete();
    }

    @Override
    public void showLoading() {
        refreshView.refreshComplete();
    }

    @Override
    public void showUserAction(boolean success, int currentRelation, ServerUser targetUser) {
        if (success) {
            // When the shown list belongs to the signed-in user, that user's follow count changes
            // by one, and RESULT_OK tells the caller that it changed.
            User localUser = App.getInstance().getCurrentUser();
            //关注用户
            if (currentRelation == -1 || currentRelation == 0) {
                if (localUser.getUid() == userId) {
                    localUser.setFollows(localUser.getFollows() + 1);
                    getActivity().setResult(Activity.RESULT_OK);
                }
                showToastRes(R.string.relation_follow_friend_succeed);
            //取消关注用户
            } else {
                if (localUser.getUid() == userId) {
                    localUser.setFollows(localUser.getFollows() - 1);
                    getActivity().setResult(Activity.RESULT_OK);
                }
                showToastRes(R.string.relation_no_follow_friend_succeed);
            }
            // Redraws the rows after a successful follow or unfollow.
            adapter.notifyDataSetChanged();
        } else {
            if (currentRelation == -1 || currentRelation == 0) {
                showToastRes(R.string.relation_follow_friend_failed);
            } else {
                showToastRes(R.string.relation_no_follow_friend_failed);
            }
        }
    }

    @Override
    public void showError() {

    }
}
